/*
 * Loads the device's local images and, on request, its videos from MediaStore into ImageInfo
 * records, and marks which ones count as app-generated. queryLocalMedia runs queryImages and, when
 * videos are requested, queryVideos at the same time on the IO dispatcher. It then joins each pair
 * of lists and sorts them with LocalMediaSortPolicy.sortItems. Each query walks a cursor row by
 * row, filters rows through LocalMediaTypePolicy and records a diagnostic event per row. Any
 * failure other than cancellation becomes a MediaQueryException. The shared images and videos
 * fields are overwritten only by a query that includes videos.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.room.AppDatabase
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

object LocalImageFetcher {

    // 全局缓存变量，便于其他模块使用
    var images: List<ImageInfo> = mutableListOf()
    /**
     * Despite its name, queryLocalMedia assigns it the sorted app-generated items of both kinds,
     * images and videos, under the same includeVideos condition.
     */
    var videos: List<ImageInfo> = mutableListOf()

    /**
     * Lets callers catch a single type for any query failure while the provider's original
     * exception stays available as the cause.
     */
    class MediaQueryException(message: String, cause: Throwable) : IllegalStateException(message, cause)

    /**
     * items is the whole merged and sorted list, and appItems is the subset judged app-generated,
     * sorted by the same policy.
     */
    data class QueryResult(
        val items: List<ImageInfo>,
        val appItems: List<ImageInfo>
    )

    /**
     * 挂起查询：返回本地所有图片的 ImageInfo 列表
     *
     * 使用 Dispatchers.IO，避免阻塞主线程。
     */
    private suspend fun queryImages(context: Context): Pair<List<ImageInfo>, List<ImageInfo>> = withContext(Dispatchers.IO) {
        println("开始查询图片")
        AlbumDiagnostic.recordEvent(context, "image_query_start")
        // Rows are added from the single cursor loop below and copied into plain lists at the end.
        val localImages = ConcurrentLinkedQueue<ImageInfo>()
        val localAppImages = ConcurrentLinkedQueue<ImageInfo>()

        val baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        // 基础字段
        val baseProjection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
        )

        // The VOLUME_NAME column exists only from Android Q, so older releases leave it out of the
        // projection; the later getColumnIndex then returns -1 and readString yields null.
        val volumeProjection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(MediaStore.Images.Media.VOLUME_NAME)
        } else {
            emptyArray()
        }

        val projection = baseProjection + volumeProjection

        // The provider returns the most recently modified rows first, but the final order is
        // decided later by sortItems.
        val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
        var cursor: Cursor? = null
        try {
            // The query may return a null cursor. The diagnostic then records cursorNull=true, the
            // moveToFirst check fails and both lists stay empty.
            cursor = context.contentResolver.query(baseUri, projection, null, null, sortOrder)
            val cursorCount = cursor?.count
            val columnNames = cursor?.columnNames?.joinToString(",")
            AlbumDiagnostic.recordEvent(
                context,
                "image_query_cursor",
                "uri=$baseUri cursorNull=${cursor == null} count=$cursorCount columns=$columnNames",
            )
            // An empty cursor also fails moveToFirst, so the loop body never runs.
            if (cursor?.moveToFirst() == true) {
                // Required columns use getColumnIndexOrThrow, whose exception is caught below and
                // rewrapped. Optional columns use getColumnIndex, and their -1 index is turned
                // into null by readLong and readString.
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                val dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
                val dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                val dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                val widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
                val heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
                val mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                val volumeColumn = cursor.getColumnIndex(MediaStore.Images.Media.VOLUME_NAME)

                var rowIndex = 0
                do {
                    val id = cursor.getLong(idColumn)
                    // DATA may be absent or null, so the policy check receives an empty string
                    // rather than null.
                    val path = cursor.readString(dataColumn).orEmpty()
                    val name = cursor.getString(nameColumn).orEmpty()
                    val mimeType = cursor.getString(mimeColumn)
                    val dateTaken = cursor.readLong(dateTakenColumn)
                    val dateAdded = cursor.readLong(dateAddedColumn)
                    val dateModified = cursor.readLong(dateColumn)
                    // Rejected rows are still logged and counted, but they never reach the result
                    // lists.
                    val accepted = LocalMediaTypePolicy.isImageAccepted(
                        sdkInt = Build.VERSION.SDK_INT,
                        mimeType = mimeType,
                        fileName = name,
                        path = path,
                    )
                    // Builds the id-based URI on the primary external collection. It is used in
                    // the log, as resolvePath's fallback and as the item's URI unless another
                    // volume applies.
                    val fallbackContentUri =
                        ContentUris.withAppendedId(baseUri, id)
                    val size = cursor.getLong(sizeColumn)
                    val width = cursor.getInt(widthColumn)
                    val height = cursor.getInt(heightColumn)
                    AlbumDiagnostic.recordEvent(
                        context,
                        "image_query_row",
                        "index=$rowIndex accepted=$accepted id=$id name=$name mime=$mimeType " +
                            "size=$size dimensions=${width}x$height dateTaken=$dateTaken " +
                            "dateAdded=$dateAdded dateModified=$dateModified contentUri=$fallbackContentUri " +
                            "path=$path",
                    )
                    // Counts every visited row, accepted or not, so the logged index follows the
                    // cursor position.
                    rowIndex++
                    if (accepted) {
                        val volumeName = cursor.readString(volumeColumn)
                        // On Q and later, a row whose volume name is non-blank and is not
                        // external_primary (a removable card volume, for example) gets a URI from
                        // that volume's collection plus the id. A null, blank or primary volume
                        // name keeps the fallback URI.
                        val contentUri =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                                !volumeName.isNullOrBlank() &&
                                volumeName != MediaStore.VOLUME_EXTERNAL_PRIMARY
                            ) {
                                ContentUris.withAppendedId(
                                    MediaStore.Images.Media.getContentUri(volumeName),
                                    id,
                                )
                            } else {
                                fallbackContentUri
                            }

                        // The path comes from resolvePath, which re-reads DATA and uses the
                        // content URI string when it is blank, so it is never empty, unlike the
                        // local path value. modifyTime is worked out by the policy from three
                        // timestamps, any of which may be null.
                        val info = ImageInfo(
                            id = id,
                            path = resolvePath(cursor, fallbackContentUri),
                            name = name,
                            size = size,
                            modifyTime = LocalMediaSortPolicy.resolveTimeMillis(
                                dateTaken = dateTaken,
                                dateAdded = dateAdded,
                                dateModified = dateModified,
                            ),
                            width = width,
                            height = height,
                            isVideo = false,
                            contentUri = contentUri.toString(),
                        )
                        localImages.add(info)
                        // 如果本地存在此图片，则认为它是 app 生成的
                        if (!TextUtils.isEmpty(Config.getWatermarkPhotoPath(context, info.path, info.name))) {
                            localAppImages.add(info)
                        }
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // Cancellation is rethrown unchanged, so coroutine cancellation propagates instead of
            // being reported as a query failure.
            if (e is CancellationException) {
                throw e
            }
            Log.e("ImageFetcher", "查询图片失败", e)
            AlbumDiagnostic.recordError(context, "image_query_failed", e)
            throw MediaQueryException("查询本地图片失败", e)
        } finally {
            // Runs on success, on failure and on cancellation, so the cursor never outlives the
            // query.
            cursor?.close()
        }
        println("结束查询图片")
        AlbumDiagnostic.recordEvent(
            context,
            "image_query_complete",
            "accepted=${localImages.size} appImages=${localAppImages.size}",
        )
        // Copies the queues into plain lists for the caller.
        Pair(localImages.toList(), localAppImages.toList())
    }

    /**
     * 挂起查询：返回本地所有视频的 ImageInfo 列表
     * 过滤掉 deleteFilePath（一般为刚删除或不想包含的路径）
     */
    private suspend fun queryVideos(context: Context, deleteFilePath: String?): Pair<List<ImageInfo>, List<ImageInfo>> =
        withContext(Dispatchers.IO) {
        println("开始查询视频")
        // Only whether an exclusion path was given is logged, not the path itself.
        AlbumDiagnostic.recordEvent(
            context,
            "video_query_start",
            "deletePathPresent=${deleteFilePath.isNullOrBlank().not()}",
        )
        val localVideos = ConcurrentLinkedQueue<ImageInfo>()
             val localAppVideos = ConcurrentLinkedQueue<ImageInfo>()

        val baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
        )
        val sortOrder = "${MediaStore.Video.Media.DATE_MODIFIED} DESC"
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(baseUri, projection, null, null, sortOrder)
            val cursorCount = cursor?.count
            val columnNames = cursor?.columnNames?.joinToString(",")
            AlbumDiagnostic.recordEvent(
                context,
                "video_query_cursor",
                "uri=$baseUri cursorNull=${cursor == null} count=$cursorCount columns=$columnNames",
            )
            if (cursor?.moveToFirst() == true) {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                // Unlike the image query, DATA is required here, so a provider without it fails
                // the whole video query.
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                val dateTakenColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)
                val dateAddedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)
                val dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)
                val widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)
                val heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)
                val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
                // MIME type is optional here; a missing column yields null for the policy check.
                val mimeColumn = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)
                // The DAO is fetched once before the loop and reused for every app-generated row.
                val watermarkDao = AppDatabase.getInstance(context).watermarkDao()

                var rowIndex = 0
                do {
                    val videoId = cursor.getLong(idColumn)
                    val path = cursor.getString(dataColumn).orEmpty()
                    val videoName = cursor.getString(nameColumn).orEmpty()
                    // A null or missing duration is passed to the acceptance check as 0.
                    val durationMs = cursor.readLong(durationColumn) ?: 0L
                    val mimeType = cursor.readString(mimeColumn)
                    val dateTaken = cursor.readLong(dateTakenColumn)
                    val dateAdded = cursor.readLong(dateAddedColumn)
                    val dateModified = cursor.readLong(dateColumn)
                    val contentUri =
                        ContentUris.withAppendedId(baseUri, videoId)

                    // 如果参数传入要排除的路径且当前路径与之相同，则跳过（避免处理刚删除的视频）
                    if (!TextUtils.isEmpty(deleteFilePath) && deleteFilePath == path) {
                        println("还没删完的imagePath：  $deleteFilePath")
                        continue
                    }

                    // Unlike images, acceptance here also takes the duration into account.
                    val accepted = LocalMediaTypePolicy.isVideoAccepted(
                        mimeType = mimeType,
                        fileName = videoName,
                        path = path,
                        durationMs = durationMs,
                    )
                    val size = cursor.getLong(sizeColumn)
                    val width = cursor.getInt(widthColumn)
                    val height = cursor.getInt(heightColumn)
                    AlbumDiagnostic.recordEvent(
                        context,
                        "video_query_row",
                        "index=$rowIndex accepted=$accepted id=$videoId name=$videoName mime=$mimeType " +
                            "size=$size dimensions=${width}x$height durationMs=$durationMs " +
                            "dateTaken=$dateTaken dateAdded=$dateAdded dateModified=$dateModified " +
                            "contentUri=$contentUri path=$path",
                    )
                    rowIndex++
                    if (!accepted) {
                        continue
                    }

                    // App membership for videos comes from the path alone, not from the watermark
                    // photo lookup used for images.
                    val isApp = Config.isWatermarkFilePath(path)

                    // Reads isHorizontal from the stored watermark JSON keyed by the video path. A
                    // missing record, null json, unparsable JSON or absent key all give false; for
                    // example, {"isHorizontal":true} gives true. Non-app videos skip the database
                    // lookup.
                    val isHorizontal =
                        if (isApp) {
                            watermarkDao.getByKey(path)?.json?.let { json ->
                                runCatching { JSONObject(json).optBoolean("isHorizontal", false) }
                                    .getOrDefault(false)
                            } ?: false
                        } else {
                            false
                        }

                    // The path here is the raw DATA string, which may be empty, rather than
                    // resolvePath's fallback; the time comes from the video-specific policy.
                    val info = ImageInfo(
                        id = videoId,
                        path = path,
                        name = videoName,
                        size = size,
                        modifyTime = LocalMediaSortPolicy.resolveVideoTimeMillis(
                            dateTaken = dateTaken,
                            dateAdded = dateAdded,
                            dateModified = dateModified,
                        ),
                        width = width,
                        height = height,
                        isVideo = true,
                        isHorizontal = isHorizontal,
                        contentUri = contentUri.toString(),
                    )

                    localVideos.add(info)
                    if (isApp) {
                        localAppVideos.add(info)
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            Log.e("ImageFetcher", "查询视频失败", e)
            AlbumDiagnostic.recordError(context, "video_query_failed", e)
            throw MediaQueryException("查询本地视频失败", e)
        } finally {
            cursor?.close()
        }
        println("结束查询视频")
        AlbumDiagnostic.recordEvent(
            context,
            "video_query_complete",
            "accepted=${localVideos.size} appVideos=${localAppVideos.size}",
        )
        Pair(localVideos.toList(), localAppVideos.toList())
    }

    /**
     * 并发查询图片与（可选）视频，合并结果后返回；包含视频时写入全局缓存。
     *
     * @param context Android Context
     * @param imagePath 要排除在视频结果之外的文件路径（比如刚删除的文件）
     * @param includeVideos 是否包含视频
     */
    suspend fun queryLocalMedia(context: Context, imagePath: String?, includeVideos: Boolean): QueryResult =
        withContext(Dispatchers.IO) {
        // Start of the elapsed time that is reported in the log and the diagnostics.
        val startTime = System.currentTimeMillis()
        AlbumDiagnostic.recordPermissions(context, "media_query_start")
        AlbumDiagnostic.recordEvent(
            context,
            "media_query_start",
            "includeVideos=$includeVideos deletePathPresent=${imagePath.isNullOrBlank().not()}",
        )
        println("开始查询")
        // 并发查询：图片（必执行）与视频（条件执行）
        val deferredImages = async { queryImages(context) }
        // imagePath only filters the video query; the image query ignores it.
        val deferredVideos = if (includeVideos) async { queryVideos(context, imagePath) } else null

        val (imagesList, appImagesList) = deferredImages.await()
        // When videos are not requested, both video lists are empty, so the results hold only
        // images.
        val (videosList, appVideosList) = deferredVideos?.await()
            ?: Pair(emptyList(), emptyList())

        println("查询结束")
        // 合并并排序
        val combinedImages = LocalMediaSortPolicy.sortItems(imagesList + videosList).toMutableList()
        val combinedAppImages = LocalMediaSortPolicy.sortItems(appImagesList + appVideosList).toMutableList()

        println("排序结束")
        // 更新全局缓存
        if (includeVideos) {
            images = combinedImages
            videos = combinedAppImages
        }

        val elapsed = System.currentTimeMillis() - startTime
        Log.d("ImageFetcher", "并行查询完成，总耗时：${elapsed}ms")
        AlbumDiagnostic.recordEvent(
            context,
            "media_query_complete",
            "images=${imagesList.size} videos=${videosList.size} " +
                "total=${combinedImages.size} appMedia=${combinedAppImages.size} " +
                "elapsedMs=$elapsed newestMs=${combinedImages.firstOrNull()?.modifyTime} " +
                "oldestMs=${combinedImages.lastOrNull()?.modifyTime}",
        )
        // Asks the diagnostics to persist the events recorded during this query.
        AlbumDiagnostic.scheduleFlush(context)

        QueryResult(
            items = combinedImages,
            appItems = combinedAppImages,
        )
    }

    /**
     * 优先使用 _data 列中的文件路径，为空时退回到 content uri 字符串
     */
    fun resolvePath(cursor: Cursor, contentUri: Uri): String {
        return cursor.readString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            ?.takeIf { it.isNotBlank() }
            ?: contentUri.toString()
    }

    /**
     * Returns null for a missing column (index -1) or an SQL NULL, so callers can tell an absent
     * timestamp from a stored 0.
     */
    private fun android.database.Cursor.readLong(columnIndex: Int): Long? {
        if (columnIndex < 0 || isNull(columnIndex)) {
            return null
        }
        return getLong(columnIndex)
    }

    /**
     * Returns null for a missing column (index -1) or an SQL NULL instead of calling getString on
     * it.
     */
    private fun android.database.Cursor.readString(columnIndex: Int): String? {
        if (columnIndex < 0 || isNull(columnIndex)) {
            return null
        }
        return getString(columnIndex)
    }
}
