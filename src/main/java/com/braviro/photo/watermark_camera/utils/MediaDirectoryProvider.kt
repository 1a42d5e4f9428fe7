/*
 * Stores one save destination per media type in MMKV. A primary-storage destination is stored as a
 * bare relative path, and any other volume as "volumeId:path". getDestination reads it back and
 * falls back to external_primary and DCIM/Camera when the value is missing or invalid.
 * normalizeRelativePath validates paths for reads, writes and parseDestination. saveDestination
 * and updateDestinationPath write under the object's shared lock. getSaveDirectory and
 * buildFilePath turn the path into a writable directory under the primary storage root, while
 * getMediaContentUris and resolveAbsolutePath map a destination to MediaStore collections or a
 * file path.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.storage.StorageManager
import android.provider.MediaStore
import java.io.File
import java.util.Locale

/**
 * 保存媒体的文件夹加载器（负责保存目标的存储与加载，并查找可写的保存文件夹，不存在就创建）
 * MediaDirectoryProvider 是一个单例对象，提供媒体文件保存目录的管理后端。
 * 具体功能如下：
 * 1.保存和读取媒体存放的相对路径（按媒体类型：PHOTO/VIDEO）；
 * 2.解析并校验路径格式（合法性、白名单根目录）；
 * 3.在候选目录中选择第一个可写的目录（用户路径 + 兜底路径 DCIM/Camera，全部不可写则选最后的候选）；
 * 4.提供 API 返回可用于媒体库写入的 Uri（针对不同 Android 版本）。
 *
 * 总体而言，它的职责是 “选目录 + 保存选择 + 在各 Android 版本下给出可写 Uri”，
 * 使上层保存逻辑能以一致的方式把文件写入系统相册。
 */
object MediaDirectoryProvider {
    /**
     * Accepts a 4-4 hex id such as "1a2b-3c4d" or an 8-4-4-4-12 hex id. Callers use matches(), so
     * the whole string must fit the pattern.
     */
    private val VOLUME_ID_PATTERN = Regex(
        "[0-9a-fA-F]{4}-[0-9a-fA-F]{4}|[0-9a-fA-F]{8}(?:-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}"
    )
    data class Destination(val volume: String, val path: String)

    /**
     * 根据媒体类型读取保存路径
     * 对外部返回设定的保存相对路径（MediaStore 格式）
     *
     * 参考 MediaStore 的格式（例如 "DCIM/Camera" 或 "Pictures/AppName"）。
     */
    fun getSavePath(type: SaveMediaType): String = getDestination(type).path

    /**
     * 返回完整目标（存储卷 + 相对路径）。"external_primary" 表示 primary external storage
     */
    fun getDestination(type: SaveMediaType): Destination {
        val stored = MmkvStore.mmkv.decodeString(getPreferenceKey(type), null)
        // When there is no ':', substringBefore returns the whole value, e.g. "DCIM/Foo". That
        // fails the pattern, so the value is read as a primary path.
        val volume = stored?.substringBefore(':')?.takeIf { it.matches(VOLUME_ID_PATTERN) }?.lowercase(Locale.ROOT)
            ?: "external_primary"
        // A missing value yields Destination("external_primary", "DCIM/Camera"). For a volume id,
        // only the text after ':' is validated as the path.
        return Destination(volume, resolveSavePath(if (volume == "external_primary") stored else stored?.substringAfter(':'), type))
    }

    fun describeStorage(type: SaveMediaType): String {
        val destination = getDestination(type)
        val volume = if (destination.volume == "external_primary") "内部存储" else "存储卡 (${destination.volume})"
        return "$volume/${destination.path}"
    }

    /**
     * 判断文件是否具备写权限
     * 如果`file`是个文件夹：检查是否可写
     * 如果`file`是个文件：不能当作文件夹写入，返回false
     * 如果`file`不存在：尝试创建文件夹，然后检查是否可写（如果创建失败则返回false）
     */
    private fun ensureWritableDir(dir: File): Boolean = when {
        dir.isDirectory -> dir.canWrite()
        // A plain file at that path blocks the directory and is left as it is.
        dir.exists() -> false
        else -> dir.mkdirs() && dir.canWrite()
    }

    /**
     * For another volume, finds the app's external files dir whose volume uuid matches
     * case-insensitively. It climbs four levels from Android/data/<package>/files to the volume
     * root, and returns null if no dir matches.
     */
    internal fun resolveAbsolutePath(context: Context, volume: String, relativePath: String, displayName: String): String? {
        val root = if (volume == "external_primary") android.os.Environment.getExternalStorageDirectory()
        else context.getSystemService(StorageManager::class.java).let { storage ->
            context.getExternalFilesDirs(null).firstOrNull { it != null && storage?.getStorageVolume(it)?.uuid.equals(volume, true) }
                ?.parentFile?.parentFile?.parentFile?.parentFile
        } ?: return null
        return File(File(root, relativePath), displayName).absolutePath
    }

    fun buildFilePath(type: SaveMediaType, displayName: String): String =
        File(getSaveDirectory(type), displayName).absolutePath

    internal fun parseDestination(stored: String?, type: SaveMediaType, mounted: Set<String>, sdk: Int): Destination? {
        // Unlike getDestination, this rejects a value without ':' instead of reading it as a
        // primary path.
        if (stored == null || ':' !in stored) return null
        val volume = stored.substringBefore(':')
        val path = normalizeRelativePath(stored.substringAfter(':'), type, sdk) ?: return null
        // Example: "primary:dcim/x" gives Destination("external_primary", "DCIM/x").
        if (volume.equals("primary", true)) return Destination("external_primary", path)
        if (sdk < 29 || !volume.matches(VOLUME_ID_PATTERN)) return null
        // Other volumes need API 29 or higher, an id-shaped name and a case-insensitive match in
        // mounted, and the mounted set's spelling is kept. For example, "ABCD-1234:Pictures/a"
        // with mounted {"abcd-1234"} yields volume "abcd-1234".
        return mounted.firstOrNull { it.equals(volume, true) }?.let { Destination(it, path) }
    }

    /**
     * 获取媒体内容 Uri 的候选列表（按优先级）
     * API<29 返回 `MediaStore.Images.Media.EXTERNAL_CONTENT_URI`；
     * 否则返回目标存储卷的图片集合（主存储还会附带 `EXTERNAL_CONTENT_URI`，去重），
     * 目标存储卷未挂载时返回空列表
     */
    fun getMediaContentUris(context: Context, destination: Destination): List<Uri> = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // A volume that MediaStore does not currently list gives an empty list, so callers get no
        // collection to insert into.
        destination.volume != "external_primary" &&
            destination.volume !in MediaStore.getExternalVolumeNames(context) -> emptyList()
        // distinct() drops the second URI when both forms are equal.
        destination.volume == "external_primary" -> listOf(
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ).distinct()
        else -> listOf(MediaStore.Images.Media.getContentUri(destination.volume))
    }

    /**
     * The directory is always rooted at the primary storage directory, whatever volume the stored
     * destination names.
     */
    fun getSaveDirectory(type: SaveMediaType): File =
        findWritableDir(android.os.Environment.getExternalStorageDirectory(), type, getSavePath(type))

    /**
     * 解析并返回最终的保存相对路径：
     * - 若传入的 `savePath` 通过校验，则返回规范化后的路径；
     * - 否则返回兜底 `DCIM/Camera`
     */
    private fun resolveSavePath(savePath: String?, type: SaveMediaType, sdk: Int = Build.VERSION.SDK_INT): String {
        return savePath?.let { normalizeRelativePath(it, type, sdk) } ?: "DCIM/Camera"
    }

    private fun getPreferenceKey(type: SaveMediaType): String {
        return when (type) {
            /** 图片 */
            SaveMediaType.PHOTO -> "photoSaveRelativePath"

            /** 视频	*/
            SaveMediaType.VIDEO -> "videoSaveRelativePath"
        }
    }

    /**
     * 在候选文件夹中返回第一个可写的文件夹（不存在时会尝试创建），全部失败则返回最后的候选
     */
    private fun findWritableDir(storageRoot: File, type: SaveMediaType, savePath: String?): File {
        val candidates = getCandidatePaths(type, savePath).map { File(storageRoot, it) }
        // DCIM/Camera is always the last candidate. When nothing is writable it is returned
        // anyway, so the caller must cope with a failing write.
        return candidates.firstOrNull(::ensureWritableDir) ?: candidates.last()
    }

    /**
     * 返回候选的保存相对路径（去重）：
     * 先是校验后的 savePath（无效时为 DCIM/Camera），再是兜底路径 DCIM/Camera。
     *
     * 参数说明→
     *      type：SaveMediaType 媒体类型，决定允许的根目录。
     *      savePath：用户传入的路径；可能为空（null）。
     */
    internal fun getCandidatePaths(type: SaveMediaType, savePath: String?): List<String> =
        listOf(resolveSavePath(savePath, type), "DCIM/Camera").distinct()

    /**
     * 实际保存路径与所选路径不同，且所选目标仍是当前保存目标时，
     * 将保存的路径更新为实际路径
     */
    @Synchronized
    fun updateDestinationPath(type: SaveMediaType, selected: Destination, actualPath: String) {
        // Destination equality compares both volume and path, so a newer choice saved in the
        // meantime is not overwritten.
        if (actualPath != selected.path && getDestination(type) == selected) {
            // actualPath must pass normalizeRelativePath, or saveDestination throws.
            saveDestination(type, selected.copy(path = actualPath))
        }
    }

    /**
     * Both writers lock this object, which makes the read-compare-write in updateDestinationPath
     * atomic against saveDestination.
     */
    @Synchronized
    fun saveDestination(type: SaveMediaType, selected: Destination) {
        // An invalid path throws IllegalArgumentException, and nothing is stored.
        val normalized = requireNotNull(normalizeRelativePath(selected.path, type))
        val value = if (selected.volume == "external_primary") normalized else {
            // Example: volume "ABCD-1234" with "DCIM/Camera" is stored as "abcd-1234:DCIM/Camera".
            // A volume that is not id-shaped throws.
            require(selected.volume.matches(VOLUME_ID_PATTERN))
            "${selected.volume.lowercase(Locale.ROOT)}:$normalized"
        }
        MmkvStore.mmkv.encode(getPreferenceKey(type), value)
    }

    /**
     * 根据给定的相对路径 path 生成一个归一化
     * （统一的、可控的）目录字符串，同时执行严格校验：
     * 拒绝绝对路径、非法字符，并校验根段与白名单，以返回安全使用的相对路径或 null 表示不合法
     *
     * 规则：
     *  1. 拒绝绝对路径（以 '/' 开头）、反斜杠、空字符
     *  2. 去除首尾空白与 '/' 后按 '/' 分割；段必须为非空白且不能为 "." 或 ".."
     *  3. 允许的顶层根段：取决于 type (照片 vs 视频) 和 sdk 版本
     *  4. 根段替换为白名单中的写法，与其余段以 '/' 拼接后返回，否则返回 null
     */
    internal fun normalizeRelativePath(
        path: String,
        type: SaveMediaType,
        sdk: Int = Build.VERSION.SDK_INT
    ): String? {
        // These checks run on the raw string, before any trimming.
        if (path.startsWith('/') || path.contains('\\') || path.indexOf('\u0000') >= 0) return null
        // Example: " DCIM/Camera/ " becomes ["DCIM", "Camera"]. An empty string splits to [""] and
        // is rejected as blank, and "DCIM//x" fails on its empty middle segment.
        val segments = path.trim().trim('/').split('/')
        if (segments.isEmpty() || segments.any { it.isBlank() || it == "." || it == ".." }) return null
        val roots = when (type) {
            SaveMediaType.PHOTO -> listOf("DCIM", "Pictures")
            // On API 29, videos may not be saved under Pictures.
            SaveMediaType.VIDEO -> if (sdk == 29) listOf("DCIM", "Movies") else listOf("DCIM", "Movies", "Pictures")
        }
        // The root matches case-insensitively and is rewritten to the whitelist spelling, so
        // "dcim/Camera" becomes "DCIM/Camera". Later segments keep their case.
        val root = roots.firstOrNull { it.equals(segments.first(), true) } ?: return null
        return (listOf(root) + segments.drop(1)).joinToString("/")
    }
}
