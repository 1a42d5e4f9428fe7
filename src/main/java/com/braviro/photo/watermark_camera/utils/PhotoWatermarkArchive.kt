/*
 * Stores watermark data for each published photo in a Room table keyed by the photo's path, finds
 * or deletes that row under any equivalent identity (file path, MediaStore uri, document uri,
 * volume-specific uri), and searches the stored data by text or template key. Search uses two
 * derived columns, searchText and searchTemplate, which buildEntity computes from the stored JSON.
 * Rows whose searchText is NULL are filled in batches by ensureIndexed before each search, under
 * one shared mutex. Database work runs on Dispatchers.IO, and SQLite calls get a
 * CancellationSignal tied to the coroutine through runCancellable.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import com.braviro.photo.watermark_camera.model.PhotoWatermark
import com.braviro.photo.watermark_camera.room.AppDatabase
import com.braviro.photo.watermark_camera.room.entity.WatermarkEntity
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PhotoWatermarkArchive {

    /**
     * Lets only one caller fill the search columns at a time; the search query itself runs after
     * the lock is released.
     */
    private val mutex = Mutex()

    suspend fun save(context: Context, watermark: PhotoWatermark, published: PublishedPhoto): String? {
        // Without a path nothing is stored, and null tells the caller so.
        val path = published.path ?: return null
        val dao = AppDatabase.getInstance(context).watermarkDao()
        // The path string becomes the row key, so find and delete only hit this row if one of
        // their candidate identities equals it exactly.
        withContext(Dispatchers.IO) { dao.insert(watermark.toWatermarkEntity(path)) }
        return path
    }

    suspend fun trySavePublished(context: Context, watermark: PhotoWatermark, published: PublishedPhoto): Boolean {
        return try {
            save(context, watermark, published) != null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("PhotoWatermarkArchive", "Could not archive published photo", e)
            false
        }
    }

    suspend fun find(context: Context, photoPath: String?, photoUri: String? = null): WatermarkEntity? = withContext(Dispatchers.IO) {
        val dao = AppDatabase.getInstance(context).watermarkDao()
        // Exact key lookup first, before any ContentResolver queries; a blank path skips it.
        photoPath?.takeIf(String::isNotBlank)?.let { path -> dao.getByKey(path) }?.let { return@withContext it }
        // The given path already missed, so it is skipped; the remaining identities are tried in
        // order and the first row found wins.
        collectCandidatePaths(context, photoPath, photoUri)
            .filterNot { it == photoPath }
            .firstNotNullOfOrNull { dao.getByKey(it) }
    }

    suspend fun delete(context: Context, photoPath: String?, photoUri: String?): Unit = withContext(Dispatchers.IO) {
        val dao = AppDatabase.getInstance(context).watermarkDao()
        // Deletes under every candidate identity, because the row may be keyed under any of them.
        collectCandidatePaths(context, photoPath, photoUri).forEach { dao.deleteByKey(it) }
    }

    suspend fun matchingKeys(context: Context, term: String, templateKeys: Set<String>): Set<String> = withContext(Dispatchers.IO) {
        // A blank term returns nothing, even when templateKeys is not empty.
        if (term.isBlank()) return@withContext emptySet()
        matchArchivedFields(AppDatabase.getInstance(context).openHelper.readableDatabase, term, templateKeys)
    }

    suspend fun prepareSearchIndex(context: Context) = withContext(Dispatchers.IO) {
        ensureIndexed(AppDatabase.getInstance(context).openHelper.writableDatabase)
    }

    private suspend fun ensureIndexed(db: SupportSQLiteDatabase) = mutex.withLock {
        runCancellable { signal -> fillSearchColumns(db, signal) }
    }

    /**
     * Filling first ensures rows with NULL searchText are not silently missed by the instr match.
     */
    internal suspend fun matchArchivedFields(db: SupportSQLiteDatabase, term: String, templateKeys: Set<String>): Set<String> {
        ensureIndexed(db)
        return runCancellable { signal -> queryMatchingPaths(db, term, templateKeys, signal) }
    }

    // Fills the search columns of rows that have none yet, 32 rows per batch.
    private fun fillSearchColumns(db: SupportSQLiteDatabase, signal: CancellationSignal) {
        // Each pass rereads up to 32 rows that are still unfilled. buildEntity never returns a
        // NULL searchText (empty JSON gives ""), so updated rows drop out and the loop ends when
        // none remain.
        val pendingQuery = SimpleSQLiteQuery("SELECT photoPath, json FROM watermark_data WHERE searchText IS NULL LIMIT 32")
        while (true) {
            signal.throwIfCanceled()
            // The whole batch is read and the cursor closed before the write transaction starts.
            val pending = db.query(pendingQuery, signal).use { cursor ->
                buildList {
                    while (cursor.moveToNext()) {
                        signal.throwIfCanceled()
                        add(buildEntity(cursor.getString(0), cursor.getString(1)))
                    }
                }
            }
            if (pending.isEmpty()) return
            // Cancellation throws inside the transaction, so finally ends it without success and
            // that batch's updates roll back.
            db.beginTransaction()
            try {
                pending.forEach { entity ->
                    signal.throwIfCanceled()
                    // The guards make the update a no-op if another writer filled the row or
                    // changed its json after it was read; IS also matches a NULL json. A row whose
                    // json changed stays NULL and is rebuilt on the next pass.
                    db.execSQL(
                        "UPDATE watermark_data SET searchText=?, searchTemplate=? WHERE photoPath=? AND searchText IS NULL AND json IS ?",
                        arrayOf(entity.searchText, entity.searchTemplate, entity.photoPath, entity.json),
                    )
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    private fun queryMatchingPaths(db: SupportSQLiteDatabase, term: String, templateKeys: Set<String>, signal: CancellationSignal): Set<String> {
        // One placeholder per key; for {"a","b"} this adds " OR searchTemplate IN (?,?)" and the
        // arguments become [term, "a", "b"].
        val templateMatch = if (templateKeys.isEmpty()) {
            ""
        } else {
            " OR searchTemplate IN (${templateKeys.joinToString(",") { "?" }})"
        }
        // searchText is lowercased when built, so the term is lowercased too, which makes the
        // substring match case-insensitive. INDEXED BY makes SQLite fail the query if the
        // watermark_search_cover index cannot be used.
        val query = SimpleSQLiteQuery(
            "SELECT photoPath FROM watermark_data INDEXED BY watermark_search_cover WHERE instr(searchText, ?) > 0$templateMatch",
            (listOf(term.lowercase()) + templateKeys).toTypedArray(),
        )
        return db.query(query, signal).use { cursor ->
            buildSet {
                while (cursor.moveToNext()) {
                    signal.throwIfCanceled()
                    add(cursor.getString(0))
                }
            }
        }
    }

    /**
     * Malformed or null json gives an empty searchText and template key instead of an error. For
     * example, watermarkInfo {"d":{"isShow":true,"name":"Date","content":"Today"}} collects
     * "Date", "" (missing title) and "Today", which gives "date\n\ntoday".
     */
    fun buildEntity(photoPath: String, json: String?): WatermarkEntity {
        val root = json?.let {
            try {
                JSONObject(it)
            } catch (e: JSONException) {
                null
            }
        }
        val info = root?.optJSONObject("watermarkInfo")
        // A linked set keeps first-seen order and drops duplicates, including repeated empty
        // strings.
        val texts = linkedSetOf<String>()
        collectJsonStrings(info, texts)
        collectJsonStrings(root?.optJSONArray("customWatermarks"), texts)
        return WatermarkEntity(
            photoPath = photoPath,
            json = json,
            searchText = texts.joinToString("\n").lowercase(),
            searchTemplate = root?.optString("watermarkKey").orEmpty(),
        )
    }

    private fun collectJsonStrings(value: Any?, collector: MutableSet<String>) {
        when (value) {
            is JSONObject -> {
                // A hidden item contributes nothing. A missing isShow counts as shown.
                if (!value.optBoolean("isShow", true)) return
                // Objects without isShow are containers, and every value in them is searched.
                // Objects with isShow are items: only the named fields are taken, and nested
                // values are not searched.
                if (!value.has("isShow")) {
                    value.keys().forEach { key -> collectJsonStrings(value.opt(key), collector) }
                    return
                }
                collector += value.optString("name")
                // Picture items contribute only their name.
                if (value.optString("watermarkType") == "Picture") return
                collector += value.optString("title")
                collector += value.optString("content")
                // A non-blank edited value replaces the default value.
                collector += value.optString("editValue").ifBlank { value.optString("value") }
                collector += value.optString("editValue2").ifBlank { value.optString("value2") }
            }
            is JSONArray -> for (i in 0 until value.length()) collectJsonStrings(value.opt(i), collector)
        }
    }

    /**
     * For a file path this returns its last segment; for a content uri it returns the provider's
     * display name. A blank result or any query failure gives null.
     */
    fun displayName(context: Context, identity: String): String? {
        if (!identity.startsWith("content://")) {
            return File(identity).name.takeIf(String::isNotBlank)
        }
        return runCatching {
            context.contentResolver.query(Uri.parse(identity), arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }?.let { File(it).name }?.takeIf(String::isNotBlank)
        }.getOrNull()
    }

    /**
     * Order: the path, then uri variants of the path, then MediaStore uris resolved from either
     * input, then variants of photoUri. The set drops duplicates.
     */
    private fun collectCandidatePaths(context: Context, photoPath: String?, photoUri: String?): List<String> {
        val paths = linkedSetOf<String>()
        photoPath?.takeIf(String::isNotBlank)?.let { path ->
            if (path.startsWith("content://")) {
                addUriVariants(paths, context, path)
            } else {
                paths += path
                // For a plain file path, its MediaStore uri from MediaFileUtils.findImageUri is
                // expanded too, so rows keyed by uri match.
                MediaFileUtils.findImageUri(context, path)?.toString()?.let { mediaUri -> addUriVariants(paths, context, mediaUri) }
            }
        }

        // Resolving document-picker uris to MediaStore uris lets them match rows keyed by the
        // media uri.
        listOfNotNull(photoPath, photoUri).forEach { raw ->
            if (raw.startsWith("content://")) {
                val uri = Uri.parse(raw)
                resolveMediaUri(context, uri)?.toString()?.let { mediaUri -> addUriVariants(paths, context, mediaUri) }
            }
        }
        addUriVariants(paths, context, photoUri)
        return paths.toList()
    }

    fun resolveMediaUri(context: Context, uri: Uri): Uri? {
        if (uri.authority == MediaStore.AUTHORITY) return uri
        if (!DocumentsContract.isDocumentUri(context, uri)) return null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runCatching { MediaStore.getMediaUri(context, uri) }.getOrNull()?.let { mediaUri ->
                val mediaId = mediaUri.pathSegments.lastOrNull()?.toLongOrNull()
                if (mediaUri.authority == MediaStore.AUTHORITY && mediaUri.pathSegments.size == 3 && mediaUri.pathSegments[1] == "file" && mediaId != null) {
                    val isImage = runCatching { context.contentResolver.getType(uri)?.startsWith("image/") }.getOrNull() == true
                    if (isImage) return ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(mediaUri.pathSegments[0]), mediaId)
                }
                return mediaUri
            }
        }
        // Only image ids from the media documents provider are handled here: "image:42" becomes
        // the external images uri with id 42.
        if (uri.authority != "com.android.providers.media.documents") return null
        val documentId = DocumentsContract.getDocumentId(uri)
        if (!documentId.startsWith("image:")) return null
        val documentMediaId = documentId.substringAfter("image:").toLongOrNull() ?: return null
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, documentMediaId)
    }

    // Adds the uri itself plus the file path and volume-specific uris of the same media image.
    private fun addUriVariants(paths: MutableSet<String>, context: Context, rawUri: String?) {
        if (rawUri.isNullOrBlank()) return
        paths += rawUri
        val uri = runCatching { Uri.parse(rawUri) }.getOrNull() ?: return
        val segments = uri.pathSegments
        if (uri.authority != MediaStore.AUTHORITY || segments.size != 4 || segments[1] != "images" || segments[2] != "media") return
        val mediaId = segments[3].toLongOrNull() ?: return
        val sourceVolume = segments[0]
        runCatching {
            // The DATA column gives the file path, which matches rows keyed by path. Query
            // failures are ignored.
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()?.takeIf(String::isNotBlank)?.let(paths::add)
        // The VOLUME_NAME column and per-volume content uris are used only on Q and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        // A generic "external" uri is asked for its real volume so that the volume-specific uri is
        // added as well.
        val volume = if (sourceVolume == MediaStore.VOLUME_EXTERNAL) {
            runCatching {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.VOLUME_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
            }.getOrNull()
        } else {
            sourceVolume
        }
        if (!volume.isNullOrBlank() && volume != sourceVolume) {
            paths += ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(volume), mediaId).toString()
        }
        if (sourceVolume == MediaStore.VOLUME_EXTERNAL_PRIMARY) {
            paths += ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId).toString()
        }
    }

    // Runs the block with a CancellationSignal that is cancelled when the coroutine is cancelled.
    private suspend fun <T> runCancellable(block: (CancellationSignal) -> T): T {
        // The block runs synchronously on the calling thread, so the signal is cancelled only if
        // the coroutine is cancelled while the block runs; SQLite then aborts and the block
        // throws.
        return suspendCancellableCoroutine { continuation ->
            val signal = CancellationSignal()
            continuation.invokeOnCancellation { signal.cancel() }
            try {
                continuation.resume(block(signal))
            } catch (error: Exception) {
                // If the continuation was already cancelled, the error is dropped because the
                // coroutine is already finishing with a CancellationException.
                if (continuation.isActive) continuation.resumeWithException(error)
            }
        }
    }
}
