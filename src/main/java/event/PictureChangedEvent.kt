package event

/** Posted when the brand picture at [path] was replaced. */
data class PictureChangedEvent(val path: String)
