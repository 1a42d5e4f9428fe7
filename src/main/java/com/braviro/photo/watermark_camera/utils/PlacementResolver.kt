/*
 * Decides whether a custom watermark item goes in the content area or the footer. Keys that are
 * not reserved always resolve to CONTENT. Reserved keys use a stored CONTENT or FOOTER value when
 * there is one; otherwise they default to FOOTER, except wuYeGuanli, which defaults to CONTENT.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateCatalog

/** Also reached as CustomWatermarkPlacementResolver. */
typealias CustomWatermarkPlacementResolver = PlacementResolver

object PlacementResolver {

    /**
     * These fixed keys are reserved, and isReservedKey also accepts any key that
     * IndustryTemplateCatalog contains.
     */
    private val RESERVED_KEYS: Set<String> = setOf(
        WatermarkKeyConfig.workRecord,
        WatermarkKeyConfig.projectRecord,
        WatermarkKeyConfig.gcjlPp,
        WatermarkKeyConfig.projectGl,
        WatermarkKeyConfig.xcxs,
        WatermarkKeyConfig.shiGongJinDu,
        WatermarkKeyConfig.wuYeGuanli,
    )

    fun resolvePlacement(key: String?, persistedPlacement: String?): CustomWatermarkPlacement {
        if (!isReservedKey(key)) return CustomWatermarkPlacement.CONTENT
        if (persistedPlacement == CustomWatermarkPlacement.CONTENT.persistedValue) {
            return CustomWatermarkPlacement.CONTENT
        }
        // This point is reached when the persisted value is FOOTER, null or unrecognized; for
        // example, workRecord with null resolves to FOOTER, while wuYeGuanli with null falls
        // through to CONTENT.
        if (
            persistedPlacement == CustomWatermarkPlacement.FOOTER.persistedValue ||
            key != WatermarkKeyConfig.wuYeGuanli
        ) {
            return CustomWatermarkPlacement.FOOTER
        }
        return CustomWatermarkPlacement.CONTENT
    }

    fun matchesPlacement(
        key: String?,
        item: CustomWatermarkItem,
        placement: CustomWatermarkPlacement,
    ): Boolean {
        return resolvePlacement(key, item.placement) == placement
    }

    fun isReservedKey(key: String?): Boolean {
        // A null key is checked only against the set and is never passed to the catalog.
        return key in RESERVED_KEYS || (key != null && IndustryTemplateCatalog.contains(key))
    }
}
