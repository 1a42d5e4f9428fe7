package com.braviro.photo.watermark_camera.utils

/**
 * How each template is drawn and what it allows. Templates float over the photo (OVERLAY) unless
 * listed otherwise: the camera parameter strip is a panel appended below the photo. No known
 * template is drawn as a fixed frame over the whole photo, so FIXED_FRAME has no key yet.
 */
object WatermarkTemplatePolicy {
    private const val PARAMETER_STRIP_KEY = "cameraParameterStrip"

    enum class RenderMode { OVERLAY, FIXED_FRAME, APPENDED_BOTTOM_PANEL }

    /**
     * Overlays can be dragged and scaled; frames and panels have a fixed place and size. Every
     * template can be clicked for editing, has the authenticity code and works on video.
     */
    data class Policy(val renderMode: RenderMode) {
        val draggable: Boolean get() = renderMode == RenderMode.OVERLAY
        val clickable: Boolean get() = true
        val scalable: Boolean get() = renderMode == RenderMode.OVERLAY
        /** Overlays offer the brand logo as a switchable row right after the title. */
        val displayLogoFirst: Boolean get() = renderMode == RenderMode.OVERLAY
        val supportsAuthenticity: Boolean get() = true
        val supportsVideo: Boolean get() = true
        val canDrag: Boolean get() = draggable
        val canClick: Boolean get() = clickable

        fun isScalable(): Boolean = scalable
        fun supportsScale(): Boolean = scalable
        fun isEnabled(): Boolean = scalable
    }

    fun renderMode(key: String?): RenderMode =
        if (key == PARAMETER_STRIP_KEY) RenderMode.APPENDED_BOTTOM_PANEL else RenderMode.OVERLAY

    fun renderModeFor(key: String?): RenderMode = renderMode(key)
    fun resolveRenderMode(watermarkKey: String?): RenderMode = renderMode(watermarkKey)

    fun resolve(key: String?): Policy = Policy(renderMode(key))
    fun policyFor(key: String?): Policy = resolve(key)
    fun capabilityFor(key: String?): Policy = resolve(key)
    fun capabilitiesFor(key: String?): Policy = resolve(key)
    fun getTemplate(key: String?): Policy = resolve(key)
    fun spec(key: String?): Policy = resolve(key)

    fun usesParameterStrip(key: String?): Boolean = key == PARAMETER_STRIP_KEY
    fun isAppendedPanel(key: String?): Boolean = renderMode(key) == RenderMode.APPENDED_BOTTOM_PANEL
    fun isBorderTemplate(key: String?): Boolean = renderMode(key) == RenderMode.FIXED_FRAME

    /** A scalable template keeps its saved scale within WatermarkScaleUtils' range; others stay at 1. */
    fun resolveScale(key: String?, scale: Float): Float =
        if (resolve(key).scalable) WatermarkScaleUtils.clampScale(scale) else 1f
}
