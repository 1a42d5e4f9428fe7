/*
 * Reads and writes the brand image style (scale, alignment, rounded, placement) in MMKV. loadStyle
 * prefers a per-template JSON record and otherwise assembles the style field by field from global
 * keys, per-template keys and defaults. It also copies partial or template-only settings to the
 * global keys. saveStyle writes the global and per-template keys and drops the JSON record.
 * mergeEdits writes a JSON record that loadStyle then returns for that key, and applyStyle copies
 * a loaded style onto a watermark item.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo

object BrandStyleStore {
    fun applyStyle(item: WatermarkItemInfo, legacyTemplateKey: String) {
        val style = loadStyle(legacyTemplateKey)
        item.brandImageScale = style.scale
        item.brandImageAlignment = style.alignment.storageValue
        item.brandImageRounded = style.rounded
        item.brandPlacement = style.placement
    }

    fun loadStyle(legacyTemplateKey: String): BrandImageStyle {
        val storage = MmkvStore.mmkv
        // A JSON record for this key wins outright; when the parse yields null, the style is built
        // from the separate keys below.
        storage.decodeString("photo_template_brand_style_$legacyTemplateKey", null)
            .fromJsonOrNull(BrandImageStyle::class.java)
            ?.let { return it }
        val scaleKey = "brandImageScale_$legacyTemplateKey"
        val alignmentKey = "brandImageAlignment_$legacyTemplateKey"
        val roundedKey = "brandImageRounded_$legacyTemplateKey"
        // Each field is resolved on its own: global key first, then this template's key, then the
        // default (scale 1, LEFT, not rounded), so one style can mix sources.
        val hasNewScale = storage.containsKey("brandImageStyleScale")
        val hasNewAlignment = storage.containsKey("brandImageStyleAlignment")
        val hasNewRounded = storage.containsKey("brandImageStyleRounded")
        val hasLegacyScale = storage.containsKey(scaleKey)
        val hasLegacyAlignment = storage.containsKey(alignmentKey)
        val hasLegacyRounded = storage.containsKey(roundedKey)
        // Placement has no per-template key; it is null when the global placement key is absent.
        val legacyPlacement =
            storage.decodeString(BRAND_PLACEMENT_KEY, null).fromJsonOrNull(BrandPlacement::class.java)
        val style = BrandImageStyle(
            scale = ZoomConverter.clampScale(
                when {
                    hasNewScale -> storage.decodeFloat("brandImageStyleScale", 1f)
                    hasLegacyScale -> storage.decodeFloat(scaleKey, 1f)
                    else -> 1f
                }
            ),
            alignment = BrandImageAlignment.fromStorageValue(
                when {
                    hasNewAlignment -> storage.decodeString(
                        "brandImageStyleAlignment",
                        BrandImageAlignment.LEFT.storageValue
                    )
                    hasLegacyAlignment -> storage.decodeString(
                        alignmentKey,
                        BrandImageAlignment.LEFT.storageValue
                    )
                    else -> BrandImageAlignment.LEFT.storageValue
                }
            ),
            rounded = when {
                hasNewRounded -> storage.decodeBool("brandImageStyleRounded", false)
                hasLegacyRounded -> storage.decodeBool(roundedKey, false)
                else -> false
            },
            placement = legacyPlacement
        )
        val hasAnyNewField = hasNewScale || hasNewAlignment || hasNewRounded
        val hasCompleteNewFields = hasNewScale && hasNewAlignment && hasNewRounded
        val hasLegacyField = hasLegacyScale || hasLegacyAlignment || hasLegacyRounded
        // Migrate partial or legacy-only settings to the global keys
        if ((hasAnyNewField && !hasCompleteNewFields) || (!hasAnyNewField && hasLegacyField)) {
            saveGlobalStyle(style)
        }
        return style
    }

    fun saveStyle(style: BrandImageStyle, templateKey: String?) {
        // The scale is clamped before it is stored, so what is saved matches what loadStyle would
        // return after its own clamp.
        val normalizedStyle = style.copy(scale = ZoomConverter.clampScale(style.scale))
        saveGlobalStyle(normalizedStyle)
        if (templateKey.isNullOrBlank()) return
        val storage = MmkvStore.mmkv
        // Removing the JSON record lets later loadStyle calls for this key fall through to the
        // key-value fields instead of returning an older record.
        storage.removeValueForKey("photo_template_brand_style_$templateKey")
        storage.encode("brandImageScale_$templateKey", normalizedStyle.scale)
        storage.encode("brandImageAlignment_$templateKey", normalizedStyle.alignment.storageValue)
        storage.encode("brandImageRounded_$templateKey", normalizedStyle.rounded)
    }

    fun mergeEdits(
        key: String,
        previous: BrandImageStyle,
        edited: BrandImageStyle
    ) {
        // Three-way merge against the stored style. A field that differs between previous and
        // edited takes the edited value; otherwise the stored value is kept. Example: previous
        // scale 1, edited 1.5, stored 1.2 gives 1.5, while an unchanged alignment keeps the stored
        // one.
        val currentStyle = loadStyle(key)
        val merged = currentStyle.copy(
            scale = if (edited.scale == previous.scale) {
                currentStyle.scale
            } else {
                edited.scale
            },
            alignment = if (edited.alignment != previous.alignment) {
                edited.alignment
            } else {
                currentStyle.alignment
            },
            rounded = if (edited.rounded != previous.rounded) {
                edited.rounded
            } else {
                currentStyle.rounded
            },
            placement = if (edited.placement != previous.placement) {
                edited.placement
            } else {
                currentStyle.placement
            }
        )
        // Nothing is written when no field changed, so an untouched edit never creates a JSON
        // record that would override the global keys for this key.
        if (merged != currentStyle) {
            MmkvStore.mmkv.encode(
                "photo_template_brand_style_$key",
                merged.toJson()
            )
        }
    }

    fun saveGlobalStyle(style: BrandImageStyle) {
        val storage = MmkvStore.mmkv
        // A null placement leaves the stored placement unchanged instead of clearing it.
        style.placement?.let { storage.encode(BRAND_PLACEMENT_KEY, it.toJson()) }
        storage.encode("brandImageStyleScale", style.scale)
        storage.encode("brandImageStyleAlignment", style.alignment.storageValue)
        storage.encode("brandImageStyleRounded", style.rounded)
    }

    private const val BRAND_PLACEMENT_KEY = "brand_image_placement"
}
