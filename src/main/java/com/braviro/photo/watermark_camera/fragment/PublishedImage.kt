/*
 * Copies a captured photo into the gallery and returns a basic LatestImage for the preview. The
 * source file is deleted on every exit, including a null copy result or an exception, so callers
 * must not reuse photoFile afterwards.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import com.braviro.photo.watermark_camera.utils.GalleryObserverHelper
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.publishImage(
    fragmentContext: Context?,
    photoFile: Ref.ObjectRef<File>,
): GalleryObserverHelper.LatestImage? {
    return try {
        // 1. 拷贝到图库
        val resultUri =
            GlideWatermarkUtils.copyFileToGallery(
                fragmentContext!!,
                photoFile.element,
                photoFile.element.extension,
            )

        // This return still runs the finally block, so the raw file is removed even when the copy
        // yields no URI.
        if (resultUri == null) return null

        // 2. 生成预览对象（仅包含基础信息）
        GalleryObserverHelper.LatestImage(
            uri = resultUri,
            displayName = photoFile.element.name,
            size = photoFile.element.length(),
            timestamp = System.currentTimeMillis() / 1000,
        )
    } finally {
        // 3. 清理原始文件
        runCatching { photoFile.element.delete() }
    }
}
