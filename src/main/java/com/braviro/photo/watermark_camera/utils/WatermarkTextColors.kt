/*
 * Maps watermark text color schemes and text roles to ARGB colors. resolveRole gives a view its
 * role and resolveScheme picks the scheme. resolveColor then chooses a color in order: an explicit
 * configured color, then the legacy color or template palette for TEMPLATE and LEGACY. Any other
 * scheme gets a dark or a bright palette, chosen by the background's luminance.
 */
package com.braviro.photo.watermark_camera.utils

object WatermarkTextColors {

    /**
     * TEMPLATE carries no colors, and LEGACY has no entry, so getValue would throw for LEGACY.
     * Callers route LEGACY away from this map first.
     */
    private val palettes = mapOf(
        WatermarkTextColorScheme.TEMPLATE to WatermarkTextPalette(null, null, null),
        WatermarkTextColorScheme.CLEAR_WHITE to
            WatermarkTextPalette(0xFF111111.toInt(), 0xFF242424.toInt(), 0xFF5F6368.toInt()),
        WatermarkTextColorScheme.DEEP to
            WatermarkTextPalette(0xFFD9480F.toInt(), 0xFF7A2E0E.toInt(), 0xFFA45A2A.toInt()),
        WatermarkTextColorScheme.BRAND_BLUE to
            WatermarkTextPalette(0xFF1844F5.toInt(), 0xFF0B3E79.toInt(), 0xFF5B7FA6.toInt())
    )

    /**
     * Chosen by resolveColor when background luminance is below 0.56. TEMPLATE and LEGACY never
     * reach this lookup.
     */
    private val brightPalettes = mapOf(
        WatermarkTextColorScheme.CLEAR_WHITE to
            WatermarkTextPalette(0xFFFFFFFF.toInt(), 0xFFF7FAFC.toInt(), 0xFFD9E2EE.toInt()),
        WatermarkTextColorScheme.DEEP to
            WatermarkTextPalette(0xFFFFB020.toInt(), 0xFFFFE2A8.toInt(), 0xFFF5C46D.toInt()),
        WatermarkTextColorScheme.BRAND_BLUE to
            WatermarkTextPalette(0xFFEAF4FF.toInt(), 0xFFB9D8F0.toInt(), 0xFF91B5D0.toInt())
    )

    /**
     * LEGACY is left out of this list.
     */
    val schemeOrder = listOf(
        WatermarkTextColorScheme.TEMPLATE,
        WatermarkTextColorScheme.CLEAR_WHITE,
        WatermarkTextColorScheme.DEEP,
        WatermarkTextColorScheme.BRAND_BLUE
    )

    fun defaultColor(scheme: WatermarkTextColorScheme): Int = 0

    fun selectForRole(
        role: WatermarkTextRole,
        emphasis: Int?,
        primary: Int?,
        secondary: Int?
    ): Int? = when (role) {
        WatermarkTextRole.EMPHASIS -> emphasis
        WatermarkTextRole.PRIMARY -> primary
        WatermarkTextRole.SECONDARY -> secondary
    }

    fun hasAnyColor(emphasis: Int?, primary: Int?, secondary: Int?): Boolean =
        emphasis != null || primary != null || secondary != null

    /**
     * LEGACY returns the stored color, or null when it is 0. Every other scheme reads its dark
     * palette, which ignores the background.
     */
    fun resolveLegacyColor(
        scheme: WatermarkTextColorScheme,
        role: WatermarkTextRole,
        legacyColor: Int
    ): Int? = when (scheme) {
        WatermarkTextColorScheme.LEGACY -> legacyColor.takeIf { it != 0 }
        else -> palettes.getValue(scheme).getColorForRole(role)
    }

    /**
     * TEMPLATE and LEGACY need a real value; all other schemes always count as defined.
     */
    fun isColorDefined(
        scheme: WatermarkTextColorScheme,
        semanticColor: Int?,
        legacyColor: Int
    ): Boolean = when (scheme) {
        WatermarkTextColorScheme.LEGACY -> semanticColor != null || legacyColor != 0
        WatermarkTextColorScheme.TEMPLATE -> semanticColor != null
        else -> true
    }

    /**
     * Whether or not a scheme is stored, a null from fromName falls back on legacyColor: 0 gives
     * TEMPLATE, and anything else gives LEGACY.
     */
    fun resolveScheme(
        hasStoredScheme: Boolean,
        storedName: String?,
        legacyColor: Int
    ): WatermarkTextColorScheme {
        if (hasStoredScheme) {
            return WatermarkTextColorScheme.fromName(storedName)
                ?: if (legacyColor == 0) WatermarkTextColorScheme.TEMPLATE else WatermarkTextColorScheme.LEGACY
        }
        return if (legacyColor == 0) WatermarkTextColorScheme.TEMPLATE else WatermarkTextColorScheme.LEGACY
    }

    fun resolveColor(
        scheme: WatermarkTextColorScheme,
        role: WatermarkTextRole,
        configuredLegacyColor: Int,
        backgroundColor: Int,
        configuredColor: Int?
    ): Int? {
        if (configuredColor != null) return configuredColor
        return when (scheme) {
            WatermarkTextColorScheme.TEMPLATE,
            WatermarkTextColorScheme.LEGACY -> resolveLegacyColor(scheme, role, configuredLegacyColor)
            else -> if (luminance(backgroundColor) < 0.56) {
                brightPalettes.getValue(scheme).getColorForRole(role)
            } else {
                palettes.getValue(scheme).getColorForRole(role)
            }
        }
    }

    fun resolveRole(viewName: String?, textSize: Float): WatermarkTextRole = when {
        // The secondary names are checked first, so tvDate stays SECONDARY even at 30f. tvTime at
        // 20f is EMPHASIS but at 16f is PRIMARY, and any view at 24f or more is EMPHASIS.
        viewName in setOf("tvDate", "tvWeek", "tvTimeTop", "tvTime2", "tvMonth", "tvSmallTitle", "tvName") ->
            WatermarkTextRole.SECONDARY
        textSize >= 24f ||
            viewName in setOf("tvTime1", "tvDay", "tvTitle", "tvProjectName") ||
            (textSize >= 18f && viewName in setOf("tvTime", "tvBigTitle")) ->
            WatermarkTextRole.EMPHASIS
        else -> WatermarkTextRole.PRIMARY
    }

    /**
     * Apart from TEMPLATE's fixed swatches and LEGACY's zeros, these match the dark palette
     * entries.
     */
    fun previewColors(scheme: WatermarkTextColorScheme): IntArray = when (scheme) {
        WatermarkTextColorScheme.TEMPLATE ->
            intArrayOf(0xFF1844F5.toInt(), 0xFF333333.toInt(), 0xFF999999.toInt())
        WatermarkTextColorScheme.CLEAR_WHITE ->
            intArrayOf(0xFF111111.toInt(), 0xFF242424.toInt(), 0xFF5F6368.toInt())
        WatermarkTextColorScheme.DEEP ->
            intArrayOf(0xFFD9480F.toInt(), 0xFF7A2E0E.toInt(), 0xFFA45A2A.toInt())
        WatermarkTextColorScheme.BRAND_BLUE ->
            intArrayOf(0xFF1844F5.toInt(), 0xFF0B3E79.toInt(), 0xFF5B7FA6.toInt())
        WatermarkTextColorScheme.LEGACY -> intArrayOf(0, 0, 0)
    }

    /**
     * Alpha is ignored, and the weights sum to 1.0, so the result lies in 0..1. For example,
     * 0xFF808080 gives 128/255 ≈ 0.502, below the 0.56 threshold.
     */
    fun luminance(color: Int): Double {
        val red = color.shr(16) and 0xFF
        val green = color.shr(8) and 0xFF
        val blue = color and 0xFF
        return (0.2126 * red + 0.7152 * green + 0.0722 * blue) / 255.0
    }
}
