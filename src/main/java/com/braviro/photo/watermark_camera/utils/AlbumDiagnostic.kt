/*
 * Collects album-flow diagnostic events as one-line text records in an in-memory buffer, and
 * writes them from a single background thread to a log file in the app's private files directory,
 * rotating to one previous file past a size limit. startSession must run first: it sets the shared
 * enabled flag and session id that the recorders check, then records device, runtime and
 * permission snapshots. recordEvent stamps each line with a sequence number, clocks, pid, thread
 * and session. scheduleProbe runs probeMedia at most once per key to inspect a media item's file,
 * provider row, descriptor and image header. While isDiagnosticsAllowed returns false, enabled
 * never becomes true and no line is buffered or written.
 */
package com.braviro.photo.watermark_camera.utils

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.ContextCompat
import com.braviro.photo.watermark_camera.model.ImageInfo
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Process-local diagnostics for the album flow.
 *
 * Events are buffered in memory and appended as complete lines to a log file
 * in private app storage.
 */
object AlbumDiagnostic {
    private const val FILE_DIRECTORY = "diagnostics"
    private const val FILE_NAME = "local_album_diagnostic.log"
    private const val PREVIOUS_FILE_NAME = "local_album_diagnostic.previous.log"
    /**
     * Rotation threshold of 16 * 1024 * 1024 = 16,777,216 bytes; it is checked before appending,
     * so the file can pass it by one flush's worth of lines.
     */
    private const val MAX_FILE_BYTES = 16L * 1024 * 1024

    /**
     * Holds formatted lines between flushes; recordEvent appends to it and flushToDisk drains it
     * under lock.
     */
    private val buffer = LogLineBuffer(4096)
    /**
     * incrementAndGet makes the first seq 1 and gives every line a distinct, increasing number
     * across threads.
     */
    private val sequence = AtomicLong(0)
    /**
     * Serializes drain, rotation and append so two flushes cannot interleave lines or rotate
     * twice.
     */
    private val lock = Any()
    /**
     * putIfAbsent in scheduleProbe lets only the first caller per key start a probe; entries are
     * never removed.
     */
    private val probedKeys = ConcurrentHashMap<String, Boolean>()
    /**
     * Created on first use; its one low-priority thread runs flushes and probes one at a time in
     * submission order.
     */
    private val executor by lazy {
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "album-diagnostic-io").apply { priority = Thread.MIN_PRIORITY }
        }
    }

    /**
     * Volatile so the IO thread sees the flag that startSession sets.
     */
    @Volatile
    private var enabled = false
    @Volatile
    private var sessionId = "uninitialized"

    fun logFile(context: Context): File {
        return File(File(context.applicationContext.filesDir, FILE_DIRECTORY), FILE_NAME)
    }

    fun previousLogFile(context: Context): File {
        return File(File(context.applicationContext.filesDir, FILE_DIRECTORY), PREVIOUS_FILE_NAME)
    }

    /**
     * Synchronized together with the enabled check so concurrent callers start at most one
     * session; non-main processes never enable logging.
     */
    @Synchronized
    fun startSession(context: Context) {
        if (!isDiagnosticsAllowed() || enabled || !isMainProcess(context)) return
        enabled = true
        // Joins pid and boot-relative time, e.g. pid 1234 at 56789 ms gives "1234-56789".
        sessionId = "${Process.myPid()}-${SystemClock.elapsedRealtime()}"
        val sdk = Build.VERSION.SDK_INT
        recordEvent(
            context,
            "process_start",
            "version=1.4.6(47) build=release " +
                "sdk=$sdk release=${Build.VERSION.RELEASE} manufacturer=${Build.MANUFACTURER} " +
                "brand=${Build.BRAND} model=${Build.MODEL} product=${Build.PRODUCT} " +
                "device=${Build.DEVICE} hardware=${Build.HARDWARE} display=${Build.DISPLAY}",
        )
        // A failure here records "unavailable:" plus the exception's simple name instead of
        // aborting the session.
        val volumes = runCatching {
            if (sdk >= Build.VERSION_CODES.Q) {
                MediaStore.getExternalVolumeNames(context).sorted().joinToString(",")
            } else {
                "legacy_external"
            }
        }.getOrElse { "unavailable:${it.javaClass.simpleName}" }
        recordEvent(
            context,
            "runtime_snapshot",
            "locale=${context.resources.configuration.locales.toLanguageTags()} " +
                "density=${context.resources.displayMetrics.densityDpi} volumes=$volumes",
        )
        recordPermissions(context, "process_start")
        scheduleFlush(context)
    }

    fun isDiagnosticsAllowed(): Boolean {
        // Diagnostics are disabled in this build.
        return false
    }

    /**
     * JvmName exposes this to Java as executorService(); the first call creates the lazy executor.
     */
    @JvmName("executorService")
    fun getExecutor(): ExecutorService {
        return executor
    }

    fun scheduleFlush(context: Context) {
        if (isDiagnosticsAllowed() && enabled) {
            // Only the application context is captured by the queued task.
            val appContext = context.applicationContext
            getExecutor().execute { flushToDisk(appContext) }
        }
    }

    fun isMainProcess(context: Context): Boolean {
        // Before P the name is read from /proc/self/cmdline up to its first NUL; if no name is
        // found, the process counts as main.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            runCatching {
                File("/proc/self/cmdline").readText().substringBefore('\u0000')
            }.getOrNull()
        }
        return processName == null || processName == context.packageName
    }

    fun flushToDisk(context: Context) {
        if (!isDiagnosticsAllowed() || !enabled) return
        // Draining inside the lock keeps a concurrent flush from writing the same lines twice; an
        // empty drain leaves the file untouched.
        synchronized(lock) {
            val lines = buffer.drainLines()
            if (lines.isEmpty()) return
            runCatching {
                val file = logFile(context)
                file.parentFile?.mkdirs()
                // The old previous file is deleted and the current one renamed over it, so at most
                // two files exist and the append starts a fresh file.
                if (file.length() >= MAX_FILE_BYTES) {
                    previousLogFile(context).let { previous ->
                        previous.delete()
                        file.renameTo(previous)
                    }
                }
                // A trailing newline is added, so two lines become "a\nb\n" and each flush appends
                // whole lines.
                file.appendText(
                    lines.joinToString(
                        separator = "\n",
                        postfix = "\n",
                    ),
                )
            }.onFailure { error ->
                buffer.restoreLines(lines)
                // The drained lines were already handed back to the buffer, so a later flush
                // retries them.
                Log.e("AlbumDiagnostic", "Unable to persist album diagnostics", error)
            }
        }
    }

    fun recordPermissions(context: Context, stage: String) {
        if (!isDiagnosticsAllowed() || !enabled) return
        // READ_EXTERNAL_STORAGE is always checked; the other permissions are added only from the
        // SDK level that introduced them.
        val permissions = buildList {
            add(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.READ_MEDIA_IMAGES)
                add(Manifest.permission.READ_MEDIA_VIDEO)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add(Manifest.permission.ACCESS_MEDIA_LOCATION)
            }
        }.distinct().joinToString(" ") { permission ->
            "${permission.substringAfterLast('.')}=" +
                (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
        }
        // Detail reads like "stage=process_start READ_EXTERNAL_STORAGE=true", using the text after
        // each name's last dot.
        recordEvent(context, "permission_snapshot", "stage=$stage $permissions")
    }

    fun recordEvent(context: Context, event: String, detail: String = "") {
        if (!isDiagnosticsAllowed() || !enabled) return
        // Caps of 96 and 4000 characters, with line breaks and tabs turned to spaces, keep each
        // event on one line.
        val safeEvent = sanitize(event, 96)
        val safeDetail = sanitize(detail, 4000)
        val seq = sequence.incrementAndGet()
        // Space-separated key=value pairs in a fixed order; detail is left out when empty.
        val line = buildString(256) {
            append("seq=").append(seq)
            append(" wallMs=").append(System.currentTimeMillis())
            append(" elapsedMs=").append(SystemClock.elapsedRealtime())
            append(" uptimeMs=").append(SystemClock.uptimeMillis())
            append(" pid=").append(Process.myPid())
            append(" session=").append(sessionId)
            append(" thread=").append(sanitize(Thread.currentThread().name, 80))
            append(" main=").append(Looper.myLooper() == Looper.getMainLooper())
            append(" event=").append(safeEvent)
            if (safeDetail.isNotEmpty()) append(" detail=").append(safeDetail)
        }
        buffer.append(line)
        Log.i("AlbumDiagnostic", "$safeEvent $safeDetail")
        // Only seq 32, 64, 96 and so on queue a flush, so most events wait in memory.
        if (seq % 32L == 0L) {
            scheduleFlush(context)
        }
    }

    fun recordError(
        context: Context,
        event: String,
        throwable: Throwable?,
        detail: String = "",
    ) {
        // A null throwable yields "error=null" and blank parts are dropped, e.g. detail
        // "stage=grid" gives "stage=grid error=null".
        val error = throwable?.let(::describeThrowable).orEmpty().ifEmpty { "error=null" }
        recordEvent(context, event, listOf(detail, error).filter(String::isNotBlank).joinToString(" "))
        // Errors are flushed without waiting for the periodic flush.
        scheduleFlush(context)
    }

    fun scheduleProbe(context: Context, media: ImageInfo, stage: String) {
        if (!isDiagnosticsAllowed() || !enabled) return
        // Key joins stage, kind, id and URI, e.g. "grid:false:42:null", so the same item at
        // another stage is probed again.
        val key = "$stage:${media.isVideo}:${media.id}:${media.contentUri}"
        if (probedKeys.putIfAbsent(key, true) == null) {
            val appContext = context.applicationContext
            getExecutor().execute { probeMedia(appContext, stage, media) }
        }
    }

    /**
     * Runs on the diagnostic thread; each check sits in runCatching, so a failure is recorded and
     * the next check still runs.
     */
    fun probeMedia(context: Context, stage: String, media: ImageInfo) {
        val started = SystemClock.elapsedRealtime()
        recordEvent(context, "media_probe_start", "stage=$stage ${describeMedia(media)}")

        // A blank path becomes null, so every field of the path line prints null; length is read
        // only when the file exists.
        val path = media.path.takeIf { it.isNotBlank() }
        val file = path?.let(::File)
        recordEvent(
            context,
            "media_probe_path",
            "stage=$stage exists=${file?.exists()} file=${file?.isFile} " +
                "readable=${file?.canRead()} length=${file?.takeIf { it.exists() }?.length()}",
        )

        val uri = media.contentUri?.let(Uri::parse)
        if (uri == null) {
            recordEvent(context, "media_probe_no_content_uri", "stage=$stage")
            // Without a URI the provider checks are skipped, and the lines gathered so far are
            // written at once.
            flushToDisk(context)
            return
        }

        val resolver = context.contentResolver
        runCatching { resolver.getType(uri) }
            .onSuccess { recordEvent(context, "media_probe_type", "stage=$stage type=$it") }
            .onFailure { recordError(context, "media_probe_type_failed", it, "stage=$stage") }

        runCatching {
            // A null projection returns all columns; only the first row is read, and only columns
            // whose lowercased name is in PROBE_COLUMNS are kept.
            resolver.query(uri, null, null, null, null)?.use { cursor ->
                val row = if (cursor.moveToFirst()) {
                    buildList {
                        cursor.columnNames.forEach { columnName ->
                            if (columnName.lowercase(Locale.ROOT) in PROBE_COLUMNS) {
                                val index = cursor.getColumnIndex(columnName)
                                val value = runCatching {
                                    // A missing or null cell prints "null"; a read that throws
                                    // prints the exception's simple name in angle brackets.
                                    if (index < 0 || cursor.isNull(index)) "null" else cursor.getString(index)
                                }.getOrElse { "<${it.javaClass.simpleName}>" }
                                add("$columnName=${sanitize(value, 500)}")
                            }
                        }
                    }.joinToString(" ")
                } else {
                    "no_row"
                }
                "count=${cursor.count} columns=${cursor.columnNames.joinToString(",")} row={$row}"
            } ?: "cursor=null"
        }.onSuccess { recordEvent(context, "media_probe_provider_row", "stage=$stage $it") }
            .onFailure { recordError(context, "media_probe_provider_failed", it, "stage=$stage") }

        runCatching {
            // Opening and closing a read descriptor shows whether the item opens, and records its
            // declared length and offset.
            resolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                "declaredLength=${descriptor.declaredLength} startOffset=${descriptor.startOffset} " +
                    "fdValid=${descriptor.parcelFileDescriptor.fileDescriptor.valid()}"
            } ?: "descriptor=null"
        }.onSuccess { recordEvent(context, "media_probe_descriptor", "stage=$stage $it") }
            .onFailure { recordError(context, "media_probe_descriptor_failed", it, "stage=$stage") }

        if (!media.isVideo) {
            // Only decode bounds.
            runCatching {
                // inJustDecodeBounds fills size, MIME type and config without allocating pixels;
                // if no stream opens, the fields stay unset.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
                "out=${bounds.outWidth}x${bounds.outHeight} mime=${bounds.outMimeType} " +
                    "config=${bounds.outConfig} colorSpace=${bounds.outColorSpace}"
            }.onSuccess { recordEvent(context, "media_probe_bitmap_header", "stage=$stage $it") }
                .onFailure { recordError(context, "media_probe_bitmap_header_failed", it, "stage=$stage") }
        }

        // Measured on the elapsed clock from media_probe_start, so the duration covers every step.
        recordEvent(context, "media_probe_complete", "stage=$stage durationMs=${SystemClock.elapsedRealtime() - started}")
        flushToDisk(context)
    }

    /**
     * Text fields are capped at 240, 320 and 600 characters; a null content URI prints as empty.
     */
    fun describeMedia(media: ImageInfo): String = buildString(256) {
        append("kind=").append(if (media.isVideo) "video" else "image")
        append(" id=").append(media.id)
        append(" name=").append(sanitize(media.name, 240))
        append(" size=").append(media.size)
        append(" dimensions=").append(media.width).append('x').append(media.height)
        append(" modifyTimeMs=").append(media.modifyTime)
        append(" contentUri=").append(sanitize(media.contentUri.orEmpty(), 320))
        append(" path=").append(sanitize(media.path, 600))
    }

    /**
     * Follows the cause chain through at most six levels, cause0 to cause5, with 12 frames each,
     * then caps the text at 4000 characters; null gives an empty string.
     */
    fun describeThrowable(error: Throwable?): String {
        return buildList {
            var current = error
            var depth = 0
            while (current != null && depth < 6) {
                val stack = current.stackTrace.take(12).joinToString("|") { element ->
                    "${element.className}.${element.methodName}:${element.lineNumber}"
                }
                add("cause$depth=${current.javaClass.name}:${current.message} stack=[$stack]")
                current = current.cause
                depth++
            }
        }.joinToString(" ").let { sanitize(it, 4000) }
    }

    /**
     * Spaces replace breaks before truncation, e.g. sanitize("a\nb", 2) gives "a ".
     */
    fun sanitize(value: String, maxLength: Int): String {
        return value.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ').take(maxLength)
    }

    /**
     * Lowercase column names; probeMedia lowercases each cursor column name before matching.
     */
    private val PROBE_COLUMNS = setOf(
        "_id",
        "_display_name",
        "_size",
        "mime_type",
        "width",
        "height",
        "duration",
        "orientation",
        "date_taken",
        "date_added",
        "date_modified",
        "relative_path",
        "volume_name",
        "owner_package_name",
        "is_pending",
        "is_trashed",
        "is_favorite",
        "generation_added",
        "generation_modified",
    )
}
