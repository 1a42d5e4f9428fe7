/*
 * Keeps stitch capture sessions as one directory per session under the app's no-backup files
 * directory. Each directory holds a JSON manifest written through AtomicFile plus the shot JPEGs.
 * Saving validates a StitchSession, flattens it with PersistedManifest.fromSession and writes it
 * with Gson. Loading migrates the JSON, rebuilds the session through toSession, then checks the id
 * and every shot path against the directory. While any individual_*.pending marker exists, shot
 * and session deletion is refused; recoverPendingPhotos retries those gallery copies and finishes
 * deletes flagged by a retired marker.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import android.content.Context
import android.util.AtomicFile
import com.braviro.photo.watermark_camera.utils.ActivationCodes
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.OfficialLogoRenderSnapshot
import com.braviro.photo.watermark_camera.utils.OrientationMapper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.UUID

/**
 * Durable storage for stitch capture sessions.
 *
 * The manifest is replaced atomically; identifiers and image paths are validated before a session
 * is returned to callers. Sessions live under no_backup, and individual photo copies stay pending
 * until the gallery copy succeeds.
 */
class StitchSessionStore(context: Context, private val gson: Gson = Gson()) {
    /**
     * Every session directory, marker and shot file is resolved under this root, so identifiers
     * are joined to it only after validateId.
     */
    private val root = File(context.noBackupFilesDir, ROOT_DIRECTORY)

    /**
     * Returns the session only after its manifest has been written; if saving throws, the caller
     * gets the exception and no session.
     */
    @Synchronized
    fun createSession(
        config: StitchCaptureConfig,
        id: String = UUID.randomUUID().toString(),
        createdAtEpochMillis: Long = System.currentTimeMillis(),
        officialLogoSnapshot: OfficialLogoRenderSnapshot? = null,
    ): StitchSession {
        val session = StitchSession.create(
            config = config,
            id = validateId(id, "session"),
            createdAtEpochMillis = createdAtEpochMillis,
            officialLogoSnapshot = officialLogoSnapshot,
        )
        saveSession(session)
        return session
    }

    /**
     * Rejects an invalid session before ensureSessionDirectory runs, so a bad session never
     * creates a directory.
     */
    @Synchronized
    fun saveSession(session: StitchSession) {
        validateSession(session)
        val directory = ensureSessionDirectory(session.id)
        val atomicFile = AtomicFile(File(directory, MANIFEST_FILE))
        // AtomicFile writes to a new file and swaps it in on finishWrite, so a reader sees either
        // the old manifest or the complete new one.
        val output = atomicFile.startWrite()
        try {
            val writer = OutputStreamWriter(output, StandardCharsets.UTF_8)
            writer.write(gson.toJson(PersistedManifest.fromSession(session)))
            writer.flush()
            atomicFile.finishWrite(output)
        } catch (error: Exception) {
            atomicFile.failWrite(output)
            // Non-I/O failures such as Gson errors are wrapped, so callers only need to handle
            // IOException.
            throw if (error is IOException) error else IOException("Unable to save stitch session", error)
        }
    }

    @Synchronized
    fun loadSession(sessionId: String): StitchSession? {
        // An identifier that fails the pattern is treated as an unknown session rather than an
        // error.
        val id = runCatching { validateId(sessionId, "session") }.getOrNull() ?: return null
        val manifest = File(File(root, id), MANIFEST_FILE)
        val atomicFile = AtomicFile(manifest)
        return try {
            // A missing manifest surfaces as an IOException from openRead and ends as null; an
            // empty file makes Gson return null.
            atomicFile.openRead().bufferedReader(StandardCharsets.UTF_8).use { reader ->
                val json = gson.fromJson(reader, JsonObject::class.java) ?: return null
                // Returns null when the stored id differs from the directory name or any shot
                // points outside that directory.
                gson.fromJson(StitchJsonMigrator.migrate(json), PersistedManifest::class.java)?.toSession()
            }?.takeIf { loaded ->
                loaded.id == id && loaded.shots.all { File(it.imagePath).isWithinDirectory(File(root, id)) }
            }
        } catch (e: JsonParseException) {
            // Malformed JSON, values rejected during conversion, and read failures all mean the
            // session is not loadable.
            null
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: IOException) {
            null
        }
    }

    /** True while the store still holds a loadable manifest for this session. */
    fun containsSession(sessionId: String): Boolean = loadSession(sessionId) != null

    /**
     * Creates the session directory if needed and names the file shot_<shotId>.jpg, so the same
     * ids always give the same path.
     */
    @Synchronized
    @Throws(IOException::class)
    fun shotFile(sessionId: String, shotId: String): File {
        val session = ensureSessionDirectory(validateId(sessionId, "session"))
        val shot = File(session, "shot_${validateId(shotId, "shot")}.jpg")
        require(shot.isWithinDirectory(session)) { "Shot file escaped its session directory" }
        return shot
    }

    /**
     * The marker stores only the photo's file name, and recovery resolves that name against the
     * same session directory.
     */
    @Synchronized
    fun markShotPending(sessionId: String, shot: StitchShot) {
        val directory = ensureSessionDirectory(validateId(sessionId, "session"))
        val sourcePath = File(shot.imagePath)
        // The photo must be a direct child of this session directory, or recovery could not find
        // it by name.
        require(sourcePath.isWithinDirectory(directory))
        val pending = AtomicFile(File(directory, "individual_${validateId(shot.id, "shot")}.pending"))
        val output = pending.startWrite()
        try {
            output.write(sourcePath.name.toByteArray(StandardCharsets.UTF_8))
            pending.finishWrite(output)
        } catch (error: Exception) {
            pending.failWrite(output)
            throw error
        }
    }

    /**
     * Returns true when the directory is already gone, and false while pending copies exist or any
     * removal fails.
     */
    @Synchronized
    fun deleteSession(sessionId: String): Boolean {
        val id = runCatching { validateId(sessionId, "session") }.getOrNull() ?: return false
        val directory = File(root, id)
        if (!directory.exists()) return true
        // The retired marker is checked by recoverPendingPhotos, which calls this method again
        // once the session's markers are cleared.
        if (hasPendingWrites(id)) {
            // Leave a marker so pending-photo recovery can finish the delete later.
            runCatching { File(directory, "retired").createNewFile() }
            return false
        }
        directory.listFiles()?.forEach { file ->
            if (file.isDirectory) file.deleteRecursively() else file.delete()
        }
        // Only a directory emptied by the loop above can be deleted, so leftover children make
        // this return false.
        return directory.delete()
    }

    /**
     * Returns true when the photo is deleted or was already missing, and false if its path is
     * outside the session directory.
     */
    @Synchronized
    fun deleteShot(sessionId: String, shot: StitchShot): Boolean {
        val id = runCatching { validateId(sessionId, "session") }.getOrNull() ?: return false
        val directory = File(root, id)
        val photo = File(shot.imagePath)
        if (!photo.isWithinDirectory(directory)) return false
        // Pending markers refer to photos by name, so keep photos while any copy in the session is pending.
        if (hasPendingWrites(id)) return false
        return !photo.exists() || photo.delete()
    }

    /** Retries pending individual photo copies and returns how many of them failed. */
    @Synchronized
    fun recoverPendingPhotos(context: Context): Int {
        var failures = 0
        // Recovery holds the companion lock as well as the instance monitor that the @Synchronized
        // methods use.
        synchronized(lock) {
            // Only directories named like identifiers are scanned, so stray files and other
            // folders under the root are ignored.
            root.listFiles()?.filter { it.isDirectory && it.name.matches(IDENTIFIER_PATTERN) }?.forEach { directory ->
                // Pending markers live inside their session directory.
                val marker = directory.listFiles().orEmpty().map { it.name.removeSuffix(".bak") }
                marker.filter { it.startsWith("individual_") && it.endsWith(".pending") }.distinct().forEach { name ->
                    val recovered = runCatching {
                        val file = AtomicFile(File(directory, name))
                        val payload = file.openRead().bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
                        // The payload is a bare file name written by markShotPending; a name that
                        // resolves outside the directory fails the require and counts as a
                        // failure.
                        val photo = File(directory, payload).apply { require(isWithinDirectory(directory)) }
                        val id = name.removePrefix("individual_").removeSuffix(".pending")
                        val displayName = "IMG_STITCH_SINGLE_${directory.name}_$id"
                        // An image already in the gallery under this display name is reused, so a
                        // retry after a copy that already succeeded does not add a second copy.
                        val uri = GlideWatermarkUtils.findExistingGalleryImage(context, displayName)
                            ?: GlideWatermarkUtils.copyFileToGallery(context, photo, displayName)
                        // AtomicFile.delete removes the marker and its backup; the marker stays
                        // when no URI is returned, so the next run retries.
                        if (uri != null) file.delete()
                        uri != null
                    }.getOrDefault(false)
                    // Any exception inside runCatching counts here too; for example, three markers
                    // with one failed copy return 1.
                    if (!recovered) failures++
                }
                // deleteSession succeeds only if no pending markers remain, so a retired session
                // with a failed copy waits for a later recovery.
                if (File(directory, "retired").exists()) deleteSession(directory.name)
            }
        }
        return failures
    }

    /**
     * Counts both live markers and AtomicFile backups, matching what recovery treats as pending.
     */
    fun hasPendingWrites(sessionId: String): Boolean {
        return sessionDirectory(sessionId).listFiles().orEmpty().any {
            it.name.startsWith("individual_") &&
                (it.name.endsWith(".pending") || it.name.endsWith(".pending.bak"))
        }
    }

    /**
     * Throws IllegalArgumentException for an invalid id instead of building a path from it.
     */
    fun sessionDirectory(sessionId: String): File = File(root, validateId(sessionId, "session"))

    /**
     * Takes the id as given; callers in this class pass one already checked by validateId. Fails
     * when the path exists but is not a directory.
     */
    @Throws(IOException::class)
    fun ensureSessionDirectory(sessionId: String): File {
        if (!root.exists() && !root.mkdirs()) throw IOException("Unable to create stitch session root")
        return File(root, sessionId).apply {
            if (!exists() && !mkdirs()) throw IOException("Unable to create stitch session directory")
            if (!isDirectory) throw IOException("Stitch session path is not a directory")
        }
    }

    /**
     * Comparing the canonical parent resolves "..", symlinks and relative forms. Only direct
     * children match, and a file in a subdirectory is rejected.
     */
    fun File.isWithinDirectory(directory: File): Boolean {
        return try {
            canonicalFile.parentFile == directory.canonicalFile
        } catch (e: IOException) {
            false
        }
    }

    /**
     * The pattern allows 1 to 64 letters, digits, underscores or hyphens, so no dot or separator
     * can reach a path. The value is returned unchanged.
     */
    fun validateId(value: String, kind: String) =
        value.also { require(it.matches(IDENTIFIER_PATTERN)) { "Invalid $kind identifier" } }

    fun validateSession(session: StitchSession) {
        validateId(session.id, "session")
        // A session may hold fewer shots than targetCount but never more; for example, 9 shots
        // with a targetCount of 8 is rejected.
        require(session.shots.size <= session.config.targetCount)
        val root = File(root, session.id)
        session.shots.forEach { shot ->
            validateId(shot.id, "shot")
            require(shot.imagePath.isNotBlank())
            require(File(shot.imagePath).isWithinDirectory(root)) {
                "Shot path must belong to its private session directory"
            }
        }
    }

    /**
     * Field names form the JSON schema after migration. Nullable fields let toSession reject
     * absent or null values instead of assuming them.
     */
    data class PersistedManifest(
        val manifestVersion: Int = 1,
        val id: String? = null,
        val columns: Int = 2,
        val targetCount: Int = 8,
        val headerEnabled: Boolean = false,
        val headerText: String? = "",
        val saveIndividualPhotos: Boolean = false,
        val featuredFirst: Boolean = false,
        val shots: List<PersistedShot?>? = emptyList(),
        val createdAtEpochMillis: Long = 0,
        val updatedAtEpochMillis: Long = 0,
        val completionRequested: Boolean = false,
        val leaveAfterCompletion: Boolean = false,
        val officialLogoStyleIndex: Int? = null,
        val officialLogoCustomTitle: String? = null,
        val officialLogoCustomSubtitle: String? = null,
        val officialLogoCustomFooter: String? = null,
        val officialLogoAuthenticityCode: String? = null,
    ) {
        /**
         * Only manifestVersion 1 is accepted. Any other version, or a missing or invalid id,
         * yields null instead of a partial session.
         */
        fun toSession(): StitchSession? {
            if (id == null || !id.matches(IDENTIFIER_PATTERN)) return null
            if (manifestVersion != 1) return null
            val config = StitchCaptureConfig.create(
                columns = columns,
                targetCount = targetCount,
                headerEnabled = headerEnabled,
                headerText = headerText.orEmpty(),
                saveIndividualPhotos = saveIndividualPhotos,
                featuredFirst = featuredFirst,
            )
            // The return inside map leaves toSession itself, so one null or invalid shot discards
            // the whole session.
            val restoredShots = shots.orEmpty().map { it?.toShot() ?: return null }
            // Checked after StitchCaptureConfig.create, so the limit is the config's targetCount
            // rather than the raw stored field.
            if (restoredShots.size > config.targetCount) return null
            return StitchSession(
                id, config, restoredShots, createdAtEpochMillis, updatedAtEpochMillis,
                completionRequested, leaveAfterCompletion, restoreOfficialLogoSnapshot(), manifestVersion,
            )
        }

        /**
         * A bad logo entry drops only the snapshot, and the session still loads without one.
         */
        private fun restoreOfficialLogoSnapshot(): OfficialLogoRenderSnapshot? {
            val style = officialLogoStyleIndex
                ?.takeIf { OrientationMapper.isValidOrientation(it) || it == -1 }
                ?: return null
            // An authenticity code that fails ActivationCodes.isValidCode is dropped to null, not
            // kept.
            val code = officialLogoAuthenticityCode?.takeIf(ActivationCodes::isValidCode)
            // Style -1 is only kept together with a valid authenticity code.
            if (style == -1 && code == null) return null
            // Missing title and subtitle fall back to the fixed strings below, and a missing
            // footer becomes empty.
            return OfficialLogoRenderSnapshot(
                styleIndex = style,
                customTitle = officialLogoCustomTitle ?: "极速水印相机",
                customSubtitle = officialLogoCustomSubtitle ?: "永久免费",
                authenticityCode = code,
                customFooter = officialLogoCustomFooter.orEmpty(),
            )
        }

        companion object {
            /**
             * With no logo snapshot, every officialLogo field is written as null, and
             * restoreOfficialLogoSnapshot then returns null on load.
             */
            fun fromSession(session: StitchSession) = PersistedManifest(
                manifestVersion = session.manifestVersion,
                id = session.id,
                columns = session.config.columns,
                targetCount = session.config.targetCount,
                headerEnabled = session.config.headerEnabled,
                headerText = session.config.headerText,
                saveIndividualPhotos = session.config.saveIndividualPhotos,
                featuredFirst = session.config.featuredFirst,
                shots = session.shots.map(PersistedShot::fromShot),
                createdAtEpochMillis = session.createdAtEpochMillis,
                updatedAtEpochMillis = session.updatedAtEpochMillis,
                completionRequested = session.completionRequested,
                leaveAfterCompletion = session.leaveAfterCompletion,
                officialLogoStyleIndex = session.officialLogoSnapshot?.styleIndex,
                officialLogoCustomTitle = session.officialLogoSnapshot?.customTitle,
                officialLogoCustomSubtitle = session.officialLogoSnapshot?.customSubtitle,
                officialLogoCustomFooter = session.officialLogoSnapshot?.customFooter,
                officialLogoAuthenticityCode = session.officialLogoSnapshot?.authenticityCode,
            )
        }
    }

    data class PersistedShot(
        val id: String? = null,
        val imagePath: String? = null,
        val capturedAtEpochMillis: Long = 0,
        val width: Int = 0,
        val height: Int = 0,
        val rotationDegrees: Int = -1,
    ) {
        fun toShot(): StitchShot? {
            if (id == null || !id.matches(IDENTIFIER_PATTERN)) return null
            if (imagePath.isNullOrBlank() || width < 0 || height < 0) return null
            // Rotation must be -1 or a right angle; for example, 45 returns null, and through
            // toSession the whole manifest is rejected.
            if (rotationDegrees != -1 && rotationDegrees !in setOf(0, 90, 180, 270)) return null
            return StitchShot(id, imagePath, capturedAtEpochMillis, width, height, rotationDegrees)
        }

        companion object {
            fun fromShot(shot: StitchShot) = PersistedShot(
                shot.id, shot.imagePath, shot.capturedAtEpochMillis,
                shot.width, shot.height, shot.rotationDegrees,
            )
        }
    }

    companion object {
        const val ROOT_DIRECTORY = "stitch_sessions"
        const val MANIFEST_FILE = "manifest.json"
        val IDENTIFIER_PATTERN = Regex("[A-Za-z0-9_-]{1,64}")
        val lock = Any()

        fun isSessionDirectory(directory: File) = directory.isDirectory && directory.name.matches(IDENTIFIER_PATTERN)
    }

    /**
     * Removes sessions last updated at or before [nowMillis] minus [maxAgeMillis] and returns
     * how many were deleted. Sessions with pending photo copies are left in place.
     */
    @Synchronized
    fun pruneSessions(
        maxAgeMillis: Long,
        nowMillis: Long = System.currentTimeMillis(),
    ): Int {
        // A negative age would put the cutoff after nowMillis, so it is refused outright.
        require(maxAgeMillis >= 0) { "Maximum age must not be negative" }
        // This guards against underflow: for nowMillis 1000 and maxAgeMillis 400 the cutoff is
        // 600, and a session updated at 600 is removed.
        val cutoff = if (nowMillis >= Long.MIN_VALUE + maxAgeMillis) nowMillis - maxAgeMillis
        else Long.MIN_VALUE
        var deleted = 0
        // Only directories named like session identifiers are considered.
        root.listFiles()
            ?.asSequence()
            ?.filter { isSessionDirectory(it) }
            ?.forEach { directory ->
                val updatedAt = loadSession(directory.name)?.updatedAtEpochMillis
                    ?: directory.lastModified()
                // An unloadable manifest falls back to the directory's modification time, and a
                // session whose delete is refused is not counted.
                if (updatedAt <= cutoff && deleteSession(directory.name)) deleted++
            }
        return deleted
    }
}
