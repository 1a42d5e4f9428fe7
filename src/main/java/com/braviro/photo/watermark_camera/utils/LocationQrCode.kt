/*
 * Builds the JSON payload for a location QR code, derives a short hash and link from its bytes,
 * renders a symbol as a bitmap and stamps it onto a photo canvas. create gathers the address,
 * watermark time, coordinate text and a latitude/longitude, but only when that position can be
 * tied to the shown address. saveDestination stores the destination that create later reads back
 * from MMKV by matching the edited address. encodeQrBitmap produces the symbol that drawQrOverlay
 * scales into the top-right corner with a caption below it.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID

internal class LocationQrCode(
    val bytes: ByteArray
) {
    /**
     * The first 16 bytes of the SHA-256 digest as 32 lowercase hex characters, and the random
     * nonce in the payload makes it differ between calls even for the same data.
     */
    val hash: String = bytes.hash()
    val url: String = "$QR_WEB_URL_PREFIX${hash}"

    companion object {
        private const val QR_WEB_URL_PREFIX = "https://www.qr.example/q/"
        private const val PREF_SELECTED_DESTINATION = "photoQrSelectedDestination"
        private const val MAX_ADDRESS_LENGTH = 512
        private const val MAX_COORDINATE_TEXT_LENGTH = 160
        private const val MAX_WATERMARK_TIME_LENGTH = 256
        private const val QR_LABEL_WIDTH_FACTOR = 0.17f
        private const val QR_LABEL_BOTTOM_FACTOR = 0.022f
        private const val QR_LABEL_TEXT_SIZE_FACTOR = 0.15f

        /**
         * Status texts shown in place of a real address, so an address equal to one of them after
         * trimming is sent as empty.
         */
        private val PLACEHOLDERS = setOf(
            "点击输入内容",
            "未授权位置权限",
            "未开启定位权限",
            "定位获取中",
            "网络异常,无法获取位置",
            "地点暂不可用"
        )

        fun create(
            context: Context,
            watermarkInfo: BaseWatermarkInfo?,
            currentLocation: BDLocation?
        ): LocationQrCode? {
            // Returns null when the flag is false or the info is null.
            if (watermarkInfo?.locationQrEnabled != true) return null

            val locationItem = watermarkInfo.location?.takeIf { it.isShow }
            val editedAddress = locationItem?.editValue.orEmpty()
            val hasFineLocation = PermissionUtils.hasFineLocationPermission(context)
            // Without fine-location permission no live fix is used, which also rules out the
            // live-coordinate branch below.
            val locationSnapshot = if (hasFineLocation) {
                currentLocation ?: BdLocationUtil.getCurrentOrLast()
            } else {
                null
            }
            val liveDescription = locationSnapshot?.let(BdLocationUtil::formatLocationDisplay).orEmpty()
            val displayedAddress = editedAddress.ifBlank { locationItem?.value.orEmpty() }
            val qrAddress = displayedAddress.trim()
                .takeIf { it !in PLACEHOLDERS }
                .orEmpty()

            val json = JSONObject()
                .put("nonce", UUID.randomUUID().toString())
                .put("address", qrAddress.take(MAX_ADDRESS_LENGTH))

            val dateTimeItem = watermarkInfo.dateTime?.takeIf { it.isShow }
            val watermarkTime = dateTimeItem
                ?.let(DateTimeUtils::getDisplayValues)
                ?.joined
                .orEmpty()
            if (watermarkTime.isNotBlank()) {
                json.put("watermarkTime", watermarkTime.take(MAX_WATERMARK_TIME_LENGTH))
            }

            val coordinateItem = watermarkInfo.latitudeLongitude?.takeIf { it.isShow }
            if (coordinateItem != null) {
                val coordinateText = coordinateItem.editValue.ifBlank { coordinateItem.value }
                // Coordinate text is included only if it parses, and otherwise the key is left
                // out.
                if (CoordinateFormatter.parseCoordinates(coordinateText) != null) {
                    json.put("coordinateText", coordinateText.take(MAX_COORDINATE_TEXT_LENGTH))
                }
            }

            // 手动编辑的地址使用保存的目的地坐标，否则仅在地址与当前定位描述一致时使用定位坐标
            val selectedCoordinate = if (editedAddress.isNotBlank()) {
                // The saved entry must carry the exact edited address, and a missing lat or lng
                // reads as NaN through optDouble and then fails the range check below.
                MmkvStore.mmkv
                    .decodeString(PREF_SELECTED_DESTINATION)
                    ?.let { raw -> runCatching { JSONObject(raw) }.getOrNull() }
                    ?.takeIf { it.optString("address") == editedAddress }
                    ?.let { saved -> LatLng(saved.optDouble("lat"), saved.optDouble("lng")) }
            } else if (locationSnapshot != null &&
                qrAddress.isNotEmpty() &&
                qrAddress == liveDescription
            ) {
                LatLng(locationSnapshot.latitude, locationSnapshot.longitude)
            } else {
                null
            }
            selectedCoordinate
                ?.takeIf {
                    // Rejects out-of-range values, NaN and the exact 0,0 point.
                    it.latitude in -90.0..90.0 &&
                        it.longitude in -180.0..180.0 &&
                        (it.latitude != 0.0 || it.longitude != 0.0)
                }
                ?.let {
                    // The coordinates are labelled with the bd09ll reference system.
                    json.put("lat", it.latitude)
                        .put("lng", it.longitude)
                        .put("crs", "bd09ll")
                }

            return LocationQrCode(json.toString().toByteArray())
        }

        fun drawQrOverlay(canvas: Canvas, symbol: Bitmap, width: Int, height: Int) {
            val minSide = minOf(width, height)
            // Skipped when the canvas can't give each module at least one pixel.
            if (minSide < symbol.width) return
            // An integer scale keeps every module the same pixel size: a 1080x1920 canvas with a
            // 25-pixel symbol gives 1080*0.17/25 = 7.34, cut to 7, for a 175-pixel square with
            // margin 23 and left 882.
            val requestedSize = (minSide * QR_LABEL_WIDTH_FACTOR / symbol.width).toInt()
                .coerceAtLeast(1)
            val destinationSize = requestedSize * symbol.width
            val margin = (minSide * QR_LABEL_BOTTOM_FACTOR).toInt()
            val left = width - margin - destinationSize
            val destination = Rect(left, margin, left + destinationSize, margin + destinationSize)
            val qrPaint = Paint().apply {
                color = Color.WHITE
                // Filtering is off so that scaled modules keep hard edges.
                isFilterBitmap = false
            }
            canvas.drawBitmap(symbol, null, destination, qrPaint)

            // Reuses the same Paint after the bitmap is drawn, so the text settings and shadow
            // don't touch the code.
            val textPaint = qrPaint.apply {
                isAntiAlias = true
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.CENTER
                textSize = destinationSize * QR_LABEL_TEXT_SIZE_FACTOR
                setShadowLayer(textSize / 8, 0f, 1f, Color.BLACK)
            }
            // The caption baseline sits 1.15 text sizes below the code, about 30 pixels for
            // 26.25-pixel text.
            canvas.drawText(
                "扫码查看地点",
                destination.exactCenterX(),
                destination.bottom + textPaint.textSize * 1.15f,
                textPaint
            )
        }

        fun saveDestination(address: String, coordinate: LatLng?) {
            val kv = MmkvStore.mmkv
            // A null or non-finite coordinate clears the stored destination instead of saving it.
            if (coordinate == null ||
                coordinate.latitude.isNaN() ||
                coordinate.latitude.isInfinite() ||
                coordinate.longitude.isNaN() ||
                coordinate.longitude.isInfinite()
            ) {
                kv.removeValueForKey(PREF_SELECTED_DESTINATION)
                return
            }
            kv.encode(
                PREF_SELECTED_DESTINATION,
                JSONObject()
                    .put("address", address)
                    .put("lat", coordinate.latitude)
                    .put("lng", coordinate.longitude)
                    .toString()
            )
        }

        fun encodeQrBitmap(content: String): Bitmap {
            // Requesting 1x1 makes the encoder return its smallest matrix, with one cell per
            // module plus its quiet zone.
            val matrix = QRCodeWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                1,
                1
            )
            val size = matrix.width
            // Filled row by row, so index % size is x and index / size is y.
            val pixels = IntArray(size * size) { index ->
                if (matrix.get(index % size, index / size)) Color.BLACK else Color.WHITE
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).apply {
                // With no density set, the bitmap isn't rescaled for screen density when drawn.
                density = Bitmap.DENSITY_NONE
            }
        }

        private fun ByteArray.hash(): String =
            MessageDigest.getInstance("SHA-256")
                .digest(this)
                .take(16)
                .joinToString("") { "%02x".format(it) }
    }
}
