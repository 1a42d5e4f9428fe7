/*
 * Captures everything needed to draw a watermark onto video frames as one value object, then
 * produces per-frame values from it. The companion's create turns live watermark info and
 * on-screen view state into this spec. It derives the render mode, preview and output layouts,
 * base time, precision, overlay placement and custom fields. After that the watermark is held only
 * as its key and JSON. The per-frame methods (sampleAt, buildWatermark, formatWorkTime,
 * elapsedMinutes) all read time through the shared timeline built from baseEpochMillis.
 */
package com.braviro.photo.watermark_camera.video

import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.IndustryWatermark
import com.braviro.photo.watermark_camera.model.watermark.hasVisibleParameterStrip
import com.braviro.photo.watermark_camera.model.watermark.parameterStripAspect
import com.braviro.photo.watermark_camera.utils.JsonCodec
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy
import java.time.ZoneId

internal data class VideoWatermarkRenderSpec(
    val watermarkKey: String?,
    val watermarkJson: String?,
    val baseEpochMillis: Long,
    val zoneId: ZoneId,
    val precision: VideoTimePrecision,
    val placement: VideoWatermarkPlacement?,
    val previewFrameWidth: Int,
    val previewFrameHeight: Int,
    val outputFrameWidth: Int,
    val outputFrameHeight: Int,
    val workTimeStatusText: String,
    val workTimeStartEpochMillis: Long?,
    val logoIndex: Int,
    val manualTimeMode: VideoManualTimeMode,
    val renderMode: WatermarkTemplatePolicy.RenderMode,
    val previewContentWidth: Int,
    val previewContentHeight: Int,
    val outputContentWidth: Int,
    val outputContentHeight: Int,
    val customFields: MutableList<CustomWatermarkItem>?,
) {
    /**
     * Built once from the resolved base time and precision. Every time-dependent method samples
     * through it, so frame text, work-time ranges and elapsedMinutes all use the same mapping from
     * a frame timestamp to displayed time.
     */
    val timeline = VideoDynamicTimeFormatter(
        startEpochMillis = baseEpochMillis,
        zoneId = zoneId,
        precision = precision,
    )

    fun sampleAt(epochMillis: Long): VideoDynamicTimeValue =
        timeline.buildDynamicValue(epochMillis)

    /**
     * Adds the timeline's precision units to a count of started minutes since the work start,
     * which only applies to work-time watermarks. Returns Long.MIN_VALUE when no watermark key or
     * JSON is set.
     */
    fun elapsedMinutes(epochMillis: Long): Long {
        if (watermarkKey == null || watermarkJson == null) return Long.MIN_VALUE
        var base = timeline.precisionUnits(epochMillis)
        val start = workTimeStartEpochMillis
        // Work-time watermarks also change once per started minute after the start time.
        if (watermarkKey == WatermarkKeyConfig.workTime && start != null) {
            val shifted = timeline.currentEpochMillis(epochMillis)
            // Example: a shifted time 90,000 ms after start adds 90,000 / 60,000 + 1 = 2, exactly
            // at start adds 1, and any time before start adds nothing.
            base += if (shifted < start) 0L else (shifted - start) / 60_000L + 1L
        }
        return base
    }

    /**
     * The panel is the part of the output canvas height not used by content, clamped at zero; for
     * example, a 1920-high canvas with 1440-high content gives a 480 panel.
     */
    fun buildLayout(): WatermarkLayoutPlanner.Layout =
        WatermarkLayoutPlanner.Layout(
            canvasWidth = outputFrameWidth,
            canvasHeight = outputFrameHeight,
            contentWidth = outputContentWidth,
            contentHeight = outputContentHeight,
            panelHeight = (outputFrameHeight - outputContentHeight).coerceAtLeast(0),
        )

    /**
     * Decodes the watermark again from the stored key and JSON on every call and fills its time
     * fields for the given frame. Returns null if either value is missing or decoding yields null.
     */
    fun buildWatermark(epochMillis: Long): BaseWatermarkInfo? {
        val key = watermarkKey ?: return null
        val json = watermarkJson ?: return null
        val watermark = WatermarkKeyConfig.getWatermarkInfo(key, json) ?: return null
        watermark.customWatermarkPreview = customFields
        watermark.sanitizeItemList()
        val value = sampleAt(epochMillis)

        // With manual time active, no text is generated and the decoded date-time values are left
        // as stored; the calendar below is still overwritten in either mode.
        val manualActive = WatermarkTimeFormatter.isManualTimeActive(watermark, manualTimeMode)
        val generatedText = if (manualActive) null else WatermarkTimeFormatter.buildWatermarkText(
            info = watermark,
            time = value,
            precision = precision,
        )

        watermark.dateTime?.let { dateTime ->
            if (!manualActive) {
                val text = WatermarkTimeFormatter.buildDateTimeParts(
                    info = watermark,
                    time = value,
                    precision = precision,
                )
                dateTime.value = text.date
                dateTime.value2 = text.time
                // The edit values take the generated date and time parts, falling back to empty
                // strings.
                dateTime.editValue = generatedText?.dateText.orEmpty()
                dateTime.editValue2 = generatedText?.timeText.orEmpty()
            }
        }
        watermark.calendar?.let { calendar ->
            calendar.value = value.calendarText
            // The calendar always shows the sampled calendar text, and its edit value is cleared
            // whatever the manual-time mode.
            calendar.editValue = ""
        }
        return watermark
    }

    /**
     * Returns the fixed status text unless this is a work-time watermark with a start time.
     * Otherwise it formats the range from the start to this frame's timeline time, falling back to
     * the status text when formatting yields null.
     */
    fun formatWorkTime(epochMillis: Long): String {
        val start = workTimeStartEpochMillis
        if (watermarkKey != WatermarkKeyConfig.workTime || start == null) return workTimeStatusText
        return WorkDurationFormatter.formatWorkRange(
            startEpochMillis = start,
            endEpochMillis = sampleAt(epochMillis).epochMillis,
            zoneId = zoneId,
        ) ?: workTimeStatusText
    }

    companion object {
        /**
         * A null info gives a null key and JSON, so buildWatermark later returns null and
         * elapsedMinutes returns Long.MIN_VALUE.
         */
        fun create(
            info: BaseWatermarkInfo?,
            epochMillis: Long,
            zoneId: ZoneId,
            previewFrameWidth: Int,
            previewFrameHeight: Int,
            outputFrameWidth: Int,
            outputFrameHeight: Int,
            watermarkView: WatermarkView2?,
            workTimeStatusText: String,
            workTimeStartEpochMillis: Long? = null,
            logoIndex: Int,
            manualTimeMode: VideoManualTimeMode = VideoManualTimeMode.ADVANCE_FROM_BASE,
        ): VideoWatermarkRenderSpec {
            val key = info?.key
            val json = info?.let(JsonCodec::toJson)
            // A parameter-strip watermark whose strip is hidden is drawn as an overlay instead of
            // using the mode the policy picks for its key.
            val renderMode = if (info != null && key == "cameraParameterStrip" &&
                !info.hasVisibleParameterStrip()
            ) {
                WatermarkTemplatePolicy.RenderMode.OVERLAY
            } else {
                WatermarkTemplatePolicy.resolveRenderMode(watermarkKey = key)
            }
            // Preview uses canvasLayout while output uses fitLayout. The spec stores the planned
            // canvas and content sizes rather than the frame sizes passed in.
            val previewLayout = WatermarkLayoutPlanner.canvasLayout(
                renderMode = renderMode,
                sourceWidth = previewFrameWidth,
                sourceHeight = previewFrameHeight,
                captureTime = key,
                panelScale = info?.parameterStripAspect(),
            )
            val outputLayout = WatermarkLayoutPlanner.fitLayout(
                renderMode = renderMode,
                sourceWidth = outputFrameWidth,
                sourceHeight = outputFrameHeight,
                captureTime = key,
                panelScale = info?.parameterStripAspect(),
            )

            val baseEpochMillis = WatermarkDateTimeResolver.resolveEpochMillis(
                info = info,
                fallbackEpochMillis = epochMillis,
                zoneId = zoneId,
            )
            val precision = WatermarkTimeFormatter.resolvePrecision(info, manualTimeMode)
            // The view is only used for placement in OVERLAY mode; in any other mode placement
            // stays null.
            val efficientOverlayView = watermarkView?.takeIf {
                renderMode == WatermarkTemplatePolicy.RenderMode.OVERLAY
            }
            val targetCanvasWidth = previewFrameWidth
            val targetCanvasHeight = previewFrameHeight
            val targetScaleX = efficientOverlayView?.scaledWatermarkWidth?.toFloat() ?: 0f
            val targetScaleY = efficientOverlayView?.scaledWatermarkHeight?.toFloat() ?: 0f

            // Placement needs a positive preview frame size and a positive scaled view size. It is
            // measured against the raw preview frame size, not the planned preview canvas.
            val placement = if (efficientOverlayView != null && targetCanvasWidth > 0 && targetCanvasHeight > 0 &&
                targetScaleX > 0f && targetScaleY > 0f
            ) {
                VideoWatermarkPlacement.fromOverlay(
                    frameWidth = targetCanvasWidth,
                    frameHeight = targetCanvasHeight,
                    overlayLeft = efficientOverlayView.x + (if (efficientOverlayView.isEditScaling) {
                        efficientOverlayView.getEditHorizontalOffsetX().toFloat()
                    } else 0f),
                    overlayTop = efficientOverlayView.visualTop,
                    overlayWidth = targetScaleX,
                    overlayHeight = targetScaleY,
                )
            } else null

            // Custom fields are kept only for industry watermarks whose definition code is greater
            // than 16. These prefer the view's copy of the items and otherwise use the watermark's
            // own preview list; every other watermark gets null.
            val customPreview = (info as? IndustryWatermark)
                ?.takeIf { it.definition.code.toInt() > 16 }
                ?.let { industry ->
                    watermarkView?.copyCustomItems(industry) ?: industry.customWatermarkPreview
                }
            return VideoWatermarkRenderSpec(
                watermarkKey = key,
                watermarkJson = json,
                baseEpochMillis = baseEpochMillis,
                zoneId = zoneId,
                precision = precision,
                placement = placement,
                previewFrameWidth = previewLayout.canvasWidth,
                previewFrameHeight = previewLayout.canvasHeight,
                outputFrameWidth = outputLayout.canvasWidth,
                outputFrameHeight = outputLayout.canvasHeight,
                workTimeStatusText = workTimeStatusText,
                workTimeStartEpochMillis = workTimeStartEpochMillis,
                logoIndex = logoIndex,
                manualTimeMode = manualTimeMode,
                renderMode = renderMode,
                previewContentWidth = previewLayout.contentWidth,
                previewContentHeight = previewLayout.contentHeight,
                outputContentWidth = outputLayout.contentWidth,
                outputContentHeight = outputLayout.contentHeight,
                customFields = customPreview,
            )
        }
    }
}
