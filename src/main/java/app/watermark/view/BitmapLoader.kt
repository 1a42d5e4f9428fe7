package app.watermark.view

import android.graphics.Bitmap
import java.io.File

/**
 * 由宿主 Context 提供的同步取图接口（视频导出时的离屏渲染）；解码失败返回 null。
 */
interface BitmapLoader {
    fun loadBitmap(file: File, width: Int, height: Int): Bitmap?
}
