/*
 * Defines a coordinate watermark built from three items read from WatermarkConfig.INSTANCE:
 * latitude/longitude, date-time and location. initData assigns those fields first, then builds
 * list from them.
 */
package com.braviro.photo.watermark_camera.model.watermark

class CoordinateWatermark : BaseWatermarkInfo() {
    override val key: String
        get() = KEY

    override fun initData() {
        latitudeLongitude = WatermarkConfig.INSTANCE.latitudeLongitude

        val dateTime = WatermarkConfig.INSTANCE.dateTime
        // The date item has its label set to "日期" before it is stored.
        dateTime.name = "日期"
        this.dateTime = dateTime
        location = WatermarkConfig.INSTANCE.location

        list = setWatermarkItemInfoList()
    }

    override fun setWatermarkItemInfoList(): Array<WatermarkItemInfo> {
        return listOf(
            latitudeLongitude,
            dateTime,
            location,
            ).toTypedArray() as Array<WatermarkItemInfo>
    }

    companion object {
        const val KEY = "coordinateWatermark"
    }
}
