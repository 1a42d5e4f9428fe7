/*
 * Sets up an engineering watermark whose nine items come from WatermarkConfig.INSTANCE, with the
 * title and builder unit adjusted before they are stored. initData fills every field, then calls
 * setWatermarkItemInfoList, which reads those fields back into list.
 */
package com.braviro.photo.watermark_camera.model.watermark

class EngineeringNoObstructionWatermark : BaseWatermarkInfo() {
    override val key: String
        get() = KEY

    override fun initData() {
        val title = WatermarkConfig.INSTANCE.title
        // A blank stored value, such as "" or "  ", falls back to DEFAULT_TITLE; any other value
        // is kept.
        val localValue = getLocalValue(title)
        title.value = if (localValue.isBlank()) DEFAULT_TITLE else localValue
        // The title can be switched off but starts out visible.
        title.canOff = true
        title.isShow = true
        this.title = title
        dateTime = WatermarkConfig.INSTANCE.dateTime
        sgArea = WatermarkConfig.INSTANCE.constructionArea
        sgContent = WatermarkConfig.INSTANCE.constructionContent
        sgFzr = WatermarkConfig.INSTANCE.constructionLeader
        weather = WatermarkConfig.INSTANCE.weather

        latitudeLongitude = WatermarkConfig.INSTANCE.latitudeLongitude
        location = WatermarkConfig.INSTANCE.location

        val builderUnit = WatermarkConfig.INSTANCE.builderUnit
        // The builder unit is made visible whatever its config state.
        builderUnit.isShow = true
        sgDw = builderUnit

        list = setWatermarkItemInfoList()
    }

    override fun setWatermarkItemInfoList(): Array<WatermarkItemInfo> {
        return listOf(
            title,
            dateTime,
            sgArea,
            sgContent,
            sgFzr,
            weather,
            latitudeLongitude,
            location,
            sgDw,
            ).toTypedArray() as Array<WatermarkItemInfo>
    }

    companion object {
        const val KEY = "engineeringNoObstruction"
        const val DEFAULT_TITLE = "工程水印"
    }
}
