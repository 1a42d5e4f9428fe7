package album

/** The collage's add-photo button: shown once the collage has photos, usable only while no save runs. */
data class PhotoCountState(val isVisible: Boolean, val isEnabled: Boolean) {
    companion object {
        fun summarize(count: Int, idle: Boolean): PhotoCountState = PhotoCountState(count > 0, idle)
    }
}
