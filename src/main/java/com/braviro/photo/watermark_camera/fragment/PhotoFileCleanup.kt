/*
 * Deletes the referenced photo file, discarding both the boolean result and any thrown exception.
 */
package com.braviro.photo.watermark_camera.fragment

import java.io.File
import kotlin.jvm.internal.Ref

// 删除照片文件，忽略删除过程中的异常。
internal fun deletePhotoFile(photoFile: Ref.ObjectRef<File>) {
    runCatching { photoFile.element.delete() }
}
