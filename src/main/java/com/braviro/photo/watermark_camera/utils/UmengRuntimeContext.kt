/*
 * Holds one latest entry per area, replaced on each record call and joined by tag(); all callers
 * share one instance, and record and tag are synchronized so concurrent calls can't interleave.
 */
package com.braviro.photo.watermark_camera.utils

/**
 * The app's last page and video stages, attached to crash reports as a short tag.
 */
class UmengRuntimeContext private constructor() {
    enum class Area { PAGE, VIDEO }

    enum class Stage { CREATED, RESUMED, PAUSED, DESTROYED, VIDEO_OPEN_FILE, VIDEO_OPEN_CONTENT, VIDEO_PREPARED, VIDEO_ERROR, VIDEO_STOP }

    /**
     * Insertion order fixes the order of areas in the tag; rewriting an area keeps its first
     * place.
     */
    private val latest = LinkedHashMap<Area, String>()

    @Synchronized
    fun record(area: Area, stage: Stage, uptimeMillis: Long, name: String? = null, identity: Int? = null) {
        // A name with identity 6699 becomes "Name@1a2b"; an identity without a name is dropped.
        val subject = name?.let { if (identity != null) "$it@${Integer.toHexString(identity)}" else it }
        latest[area] = listOfNotNull(stage.name, subject, uptimeMillis.toString()).joinToString(":")
    }

    fun recordStage(area: Area, stage: Stage, uptimeMillis: Long) = record(area, stage, uptimeMillis)

    /** For example "PAGE=RESUMED:MainActivity@1a2b:5000;VIDEO=VIDEO_STOP:7000". */
    @Synchronized
    fun tag(): String = latest.entries.joinToString(";") { (area, value) -> "${area.name}=$value" }

    companion object {
        private val INSTANCE = UmengRuntimeContext()

        @JvmStatic
        fun getInstance(): UmengRuntimeContext = INSTANCE

        fun instance(): UmengRuntimeContext = INSTANCE
    }
}
