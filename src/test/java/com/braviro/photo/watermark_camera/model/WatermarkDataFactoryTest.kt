/*
 * Checks how a watermark is loaded: the template's item list followed by the stored values. A
 * built-in and an industry template must each give their item names in a fixed order, and a
 * watermark must encode to JSON and decode back to a separate copy.
 */
package com.braviro.photo.watermark_camera.model

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.JsonCodec
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WatermarkDataFactoryTest {
    /**
     * The store is initialised before each test, because loading a watermark reads stored values
     * from it.
     */
    @Before
    fun store() = MmkvStore.initialize(RuntimeEnvironment.getApplication())

    /** As the camera loads a watermark: the template's items, then the stored values. */
    private fun load(key: String): BaseWatermarkInfo =
        WatermarkDataFactory.dealData(WatermarkKeyConfig.getWatermarkInfo(key)!!.apply { initData() })

    /**
     * Names in the order `safeItemList` gives them, which is the order the test compares.
     */
    private fun names(info: BaseWatermarkInfo) = info.safeItemList().map { it.name }

    @Test
    fun builtInWatermarksAndAnIndustryTemplateGiveTheirItemsInOrder() {
        assertEquals(
            listOf("品牌图片", "时间", "地点", "经纬度", "海拔", "方位角", "天气", "备注"),
            names(load(WatermarkKeyConfig.timeLocation))
        )
        assertEquals(
            listOf("工程名称", "品牌图片", "工作内容", "施工区域", "施工内容", "施工负责人", "监理负责人", "拍摄人", "时间", "地点",
                "经纬度", "海拔", "方位角", "天气", "备注", "建设单位", "监理单位", "施工单位", "拍摄单位"),
            names(load(WatermarkKeyConfig.workRecord))
        )
        assertEquals(
            listOf("标题", "品牌图片", "时间", "复查结论", "工程名称", "问题编号", "隐患部位", "隐患描述", "整改责任人", "整改期限", "记录阶段",
                "整改措施", "地点", "天气", "经纬度", "海拔", "方位角", "备注", "记录说明", "复查人员", "责任单位"),
            names(load("safetyRectification"))
        )
    }

    @Test
    fun aWatermarkComesBackEqualFromItsJsonAndEditingTheCopyLeavesTheOriginal() {
        val original = load("safetyRectification")
        val json = JsonCodec.toJson(original)
        // Decodes the JSON under the same key, creating a new object.
        val copy = WatermarkKeyConfig.getWatermarkInfo(original.key, json)!!

        // Encoding the copy again must give the same JSON, which shows the round trip loses
        // nothing.
        assertEquals(json, JsonCodec.toJson(copy))
        copy.safeItemList().first().value = "changed"
        copy.remark?.isShow = false
        // The original must still encode to the first JSON, so the edits on the copy reached no
        // item shared with it.
        assertEquals(json, JsonCodec.toJson(original))
    }
}
