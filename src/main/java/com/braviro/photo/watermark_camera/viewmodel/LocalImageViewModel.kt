/*
 * Holds the latest local media list and its load state for observers, and runs one query at a time
 * so a newer request cancels an older one before it can write results. The loaded list feeds
 * findAdjacentImage, which checks neighbours against the file system or a content provider to pick
 * one that is still reachable.
 */
package com.braviro.photo.watermark_camera.viewmodel

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.utils.AlbumDiagnostic
import com.braviro.photo.watermark_camera.utils.LocalImageFetcher
import com.braviro.photo.watermark_camera.utils.MediaLoadState
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 本地图片 ViewModel
 * 管理本地图片列表数据与加载状态，并提供相邻图片可用性判断。
 */
class LocalImageViewModel : ViewModel() {

    // 图片列表
    val imageList = MutableLiveData<List<ImageInfo>>()

    // 加载状态
    private val stateSource = MutableLiveData<MediaLoadState>(MediaLoadState.Idle)
    /**
     * Read-only view of stateSource; it starts as Idle, moves to Loading on each request, then to
     * the state built from the items or to an error.
     */
    val state: LiveData<MediaLoadState> = stateSource

    // 查询任务引用，用于“最新请求生效”并取消过期查询
    private var searchJob: Job? = null

    /**
     * 查询单项是否仍可访问（文件仍存在或 contentUri 仍可查询）。
     */
    private fun isImageAvailable(info: ImageInfo?, context: Context): Boolean {
        if (info == null) {
            return false
        }
        return try {
            // A plain file path counts as available only if it names an existing regular file;
            // otherwise the check falls back to a content URI.
            if (!info.path.startsWith("content://") && File(info.path).isFile) {
                return true
            }

            // Prefers the stored contentUri, then the path itself when it is a content URI; with
            // neither, the item is unavailable.
            val uriValue = info.contentUri
                ?: info.path.takeIf { it.startsWith("content://") }
                ?: return false

            // moveToFirst is true only when the query returns at least one row, so a deleted media
            // row or a null cursor both give false.
            context.contentResolver.query(
                Uri.parse(uriValue),
                arrayOf(MediaStore.MediaColumns._ID),
                null,
                null,
                null
            )?.use { cursor ->
                cursor.moveToFirst()
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 从 [currentIndex] 开始优先向后查找可用项，找不到再向前查找。
     */
    fun findAdjacentImage(currentIndex: Int, context: Context): Pair<Int, ImageInfo>? {
        val images = imageList.value ?: emptyList()

        // Searches forward first, then backward; for five images and currentIndex 2 the order
        // checked is 3, 4, 1, 0, and an empty list returns null.
        for (i in currentIndex + 1 until images.size) {
            val candidate = images[i]
            if (isImageAvailable(candidate, context)) {
                return Pair(i, candidate)
            }
        }

        for (i in currentIndex - 1 downTo 0) {
            val candidate = images[i]
            if (isImageAvailable(candidate, context)) {
                return Pair(i, candidate)
            }
        }

        return null
    }

    /**
     * 触发一次本地图片加载。
     * 逻辑：取消上一个查询 -> 设置 Loading -> 异步查询 -> 回写列表与状态。
     */
    fun getAllImagesSortedByTime(context: Context, imagePath: String? = null, includeVideos: Boolean = true) {
        // 如果之前有查询任务且未完成，先取消，避免旧结果覆盖新结果。
        if (searchJob != null && searchJob!!.isActive) {
            AlbumDiagnostic.recordEvent(context, "view_model_previous_query_cancelled")
            searchJob?.cancel()
        }

        // 标记开始加载，驱动 UI 展示 loading。
        stateSource.value = MediaLoadState.Loading
        // The application context is captured so the launched query does not keep a reference to
        // the caller's context.
        val applicationContext = context.applicationContext
        AlbumDiagnostic.recordEvent(
            applicationContext,
            "view_model_query_requested",
            "includeVideos=$includeVideos deletePathPresent=${!imagePath.isNullOrBlank()}"
        )

        // 记住当前协程，便于下次调用时取消。
        searchJob = viewModelScope.launch {
            try {
                // 查询本地媒体。
                val queryResult: LocalImageFetcher.QueryResult = LocalImageFetcher
                    .queryLocalMedia(applicationContext, imagePath, includeVideos)

                // 回写列表数据到 LiveData，供界面更新。
                val images: List<ImageInfo> = queryResult.items
                // These writes use value rather than postValue, relying on viewModelScope running
                // on the main dispatcher.
                imageList.value = images
                stateSource.value = MediaLoadState.fromItems(images, queryResult.appItems)
                AlbumDiagnostic.recordEvent(
                    applicationContext,
                    "view_model_query_success",
                    "items=${images.size} appItems=${queryResult.appItems.size}"
                )
            } catch (e: CancellationException) {
                AlbumDiagnostic.recordEvent(applicationContext, "view_model_query_cancelled", "message=${e.message}")
                // Cancellation is rethrown so the coroutine ends as cancelled and the generic
                // handler below does not turn it into an error state; the newer request has
                // already set Loading.
                throw e
            } catch (e: Exception) {
                AlbumDiagnostic.recordError(applicationContext, "view_model_query_failed", e)
                stateSource.value = MediaLoadState.error(e)
            }
        }
    }
}
