/*
 * Holds an immutable stitch capture session: its config, the shots taken so far, timestamps and
 * flags. Construction rejects a blank id, any manifest version other than 1, and more shots than
 * the target. addShot and removeLastShot never mutate; they return copies with a new update time.
 * create starts an empty session whose update time equals its creation time.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import com.braviro.photo.watermark_camera.utils.OfficialLogoRenderSnapshot

data class StitchSession(
    val id: String,
    val config: StitchCaptureConfig,
    val shots: List<StitchShot> = emptyList(),
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long,
    val completionRequested: Boolean = false,
    val leaveAfterCompletion: Boolean = false,
    val officialLogoSnapshot: OfficialLogoRenderSnapshot? = null,
    val manifestVersion: Int = 1,
) {
    init {
        require(id.isNotBlank()) { "Session id must not be blank" }
        require(manifestVersion == 1) { "Unsupported stitch manifest version: $manifestVersion" }
        // This cap is also enforced by addShot, so a session can never be built or grown past its
        // target.
        require(shots.size <= config.targetCount) { "Shot count must not exceed the configured target" }
    }

    fun addShot(
        shot: StitchShot,
        updatedAtEpochMillis: Long = System.currentTimeMillis(),
    ): StitchSession {
        // Duplicate shot ids are rejected with IllegalArgumentException, before the capacity
        // check.
        require(shots.none { it.id == shot.id }) { "Shot id already exists: ${shot.id}" }
        // Once the target count is reached, further shots throw instead of being dropped.
        require(shots.size < config.targetCount) { "Session has already reached its target" }
        return copy(
            shots = shots + shot,
            updatedAtEpochMillis = updatedAtEpochMillis,
        )
    }

    fun removeLastShot(updatedAtEpochMillis: Long = System.currentTimeMillis()): StitchSession {
        // With nothing to remove, the same instance is returned and its update time is left
        // unchanged.
        if (shots.isEmpty()) return this
        return copy(
            shots = shots.dropLast(1),
            updatedAtEpochMillis = updatedAtEpochMillis,
        )
    }

    companion object {
        /**
         * A new session has no shots, flags at their false defaults and manifest version 1.
         */
        fun create(
            config: StitchCaptureConfig,
            id: String,
            createdAtEpochMillis: Long,
            officialLogoSnapshot: OfficialLogoRenderSnapshot?,
        ): StitchSession = StitchSession(
            id = id,
            config = config,
            shots = emptyList(),
            createdAtEpochMillis = createdAtEpochMillis,
            updatedAtEpochMillis = createdAtEpochMillis,
            officialLogoSnapshot = officialLogoSnapshot,
        )
    }
}
