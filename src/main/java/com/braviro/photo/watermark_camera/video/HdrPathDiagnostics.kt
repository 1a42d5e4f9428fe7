/*
 * Records diagnostic events about an HDR video path into rotating text files under the app's files
 * directory, saves decoded frames as PNGs, and can bundle both into a shareable report and ZIP.
 * Every file write runs on one single-thread executor, so writes from any caller thread are
 * serialized in submission order and the current run file is touched by that thread alone. Codecs
 * passed to wrapCodec come back wrapped in ObservedCodec, which forwards to the real codec while
 * logging its formats and first rendered frame. The logging, probing, frame and codec entry points
 * do nothing while enabled is false, and export throws.
 */
package com.braviro.photo.watermark_camera.video

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaExtractor
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.view.Surface
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.common.Format
import androidx.media3.common.util.MediaFormatUtil
import androidx.media3.transformer.Codec
import androidx.media3.transformer.DefaultCodec

internal object HdrPathDiagnostics {
    /**
     * Size cap for one run file: 4 * 1024 * 1024 = 4194304 bytes; once a file reaches it,
     * ensureRunFile starts a new one.
     */
    private const val MAX_FILE_BYTES = 4 * 1024 * 1024L
    /**
     * Number of older run files kept beside the current one.
     */
    private const val MAX_RUN_FILES = 4
    /**
     * Quoted in the run-file header and README text.
     */
    private const val MAX_FRAME_SESSIONS = 3

    /**
     * Gate read by the public logging, probing, frame and codec entry points; exportDiagnostics
     * requires it to be true.
     */
    val enabled: Boolean get() = false

    /**
     * Numbers records in the order the executor writes them, not the order in which callers called
     * log.
     */
    private val sequence = AtomicLong()
    /**
     * Set on the first log call so the crash handler is installed at most once per process.
     */
    private val handlerInstalled = AtomicBoolean()

    /**
     * Holds the text of the latest failed append, shown as writeFailure in the report header; it
     * stays null, reported as none, while all writes succeed.
     */
    @Volatile
    private var writeFailure: String? = null

    /**
     * Run file currently being appended to; it is only read and replaced inside executor tasks, so
     * it needs no locking.
     */
    private var currentRunFile: File? = null
    /**
     * One worker thread named hdr-path-io; the crash handler checks this name, and its queue order
     * is what exportDiagnostics drains.
     */
    private val ioExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "hdr-path-io")
    }

    /**
     * Each record is a header line, the detail text, then a blank line.
     */
    fun log(context: Context, scope: String, event: String, detail: String = "") {
        if (!enabled) return

        val appContext = context.applicationContext
        installCrashHandler(appContext)
        // Timestamps and the thread name are taken on the calling thread before queueing, so they
        // describe the call rather than the moment of writing.
        val wallClock = System.currentTimeMillis()
        val elapsed = SystemClock.elapsedRealtime()
        val threadName = Thread.currentThread().name
        // Failures are swallowed here and kept in writeFailure instead of reaching the caller.
        ioExecutor.execute {
            runCatching {
                val file = ensureRunFile(appContext)
                file.appendText(
                    "seq=${sequence.incrementAndGet()} wallMs=$wallClock elapsedMs=$elapsed thread=$threadName scope=$scope event=$event\n$detail\n\n",
                )
            }.onFailure { writeFailure = it.toString() }
        }
    }

    /**
     * Logs the full stack trace as the detail text.
     */
    fun logError(context: Context, scope: String, event: String, throwable: Throwable) {
        log(context, scope, event, throwable.stackTraceToString())
    }

    /**
     * Opens the media on the io thread, so a slow or failing source never blocks the caller.
     */
    fun probeMedia(context: Context, scope: String, stage: String, uri: Uri) {
        if (!enabled) return

        val appContext = context.applicationContext
        ioExecutor.execute { probeMediaTracks(appContext, uri, scope, stage) }
    }

    /**
     * Writes one record with the track count, then one per track with its platform format string;
     * a source that cannot be opened yields a single probe_failed record instead. These log calls
     * queue further tasks behind this one.
     */
    private fun probeMediaTracks(context: Context, uri: Uri, scope: String, stage: String) {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, null)
            log(context, scope, stage, "scheme=${uri.scheme} tracks=${extractor.trackCount}")
            for (index in 0 until extractor.trackCount) {
                log(context, scope, "${stage}_track_$index", extractor.getTrackFormat(index).toString())
            }
        } catch (error: Exception) {
            logError(context, scope, "${stage}_probe_failed", error)
        } finally {
            // Release failures are ignored so they cannot hide the probe result.
            runCatching { extractor.release() }
        }
    }

    /**
     * The buffer is read later on the io thread, so the pixels saved are whatever it holds when
     * the task runs; it must hold width * height * 4 bytes from index 0, since reads use absolute
     * offsets and ignore its position.
     */
    fun saveFrame(
        context: Context,
        scope: String,
        stage: String,
        sampleIndex: Int,
        presentationTimeUs: Long,
        width: Int,
        height: Int,
        rgba: ByteBuffer,
    ) {
        if (!enabled) return

        ioExecutor.execute {
            writeFrame(context, scope, width, height, rgba, sampleIndex, presentationTimeUs, stage)
        }
    }

    /**
     * Writes one PNG into a per-scope folder, prunes older folders, and logs FRAME_SAVED; any
     * failure, such as a short buffer or a failed compress check, becomes a FRAME_SAVE_FAILED
     * record.
     */
    private fun writeFrame(
        context: Context,
        scope: String,
        width: Int,
        height: Int,
        rgba: ByteBuffer,
        sampleIndex: Int,
        presentationTimeUs: Long,
        stage: String,
    ) {
        runCatching {
            val root = File(context.filesDir, "hdr-frame-diagnostics")
            root.mkdirs()
            // Characters other than letters, digits, underscore and hyphen become underscores, so
            // scope req/1 maps to folder req_1.
            val directory = File(root, Regex("[^A-Za-z0-9_-]").replace(scope, "_"))
            directory.mkdirs()
            // Marks this scope as newest so later prunes made for other scopes keep it.
            directory.setLastModified(System.currentTimeMillis())
            // Keeps the current folder plus the two most recently modified others, three scopes in
            // all, and deletes the rest with their frames.
            root.listFiles()
                ?.filter { it != directory }
                ?.sortedByDescending { it.lastModified() }
                ?.drop(2)
                ?.forEach { it.deleteRecursively() }

            // Readback rows arrive bottom-up as RGBA; store them top-down as ARGB pixels.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Each pixel is four bytes, so pixel x=1 in row y=0 of a 2-wide image starts
                    // at offset 4.
                    val offset = (y * width + x) * 4
                    val red = rgba.get(offset).toInt() and 0xff
                    val green = rgba.get(offset + 1).toInt() and 0xff
                    val blue = rgba.get(offset + 2).toInt() and 0xff
                    val alpha = rgba.get(offset + 3).toInt() and 0xff
                    // Source row y lands in output row height - 1 - y; in a 2x2 image pixel (1, 0)
                    // goes to index 1 * 2 + 1 = 3, and channels are packed alpha, red, green, blue
                    // from high byte to low.
                    pixels[(height - 1 - y) * width + x] =
                        blue or ((alpha shl 24) or (red shl 16) or (green shl 8))
                }
            }
            val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            val file = File(directory, "sample${sampleIndex}_${presentationTimeUs}us_$stage.png")
            try {
                FileOutputStream(file).use { output ->
                    check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
                }
            } finally {
                // Recycled in finally so the pixel memory is freed even when compress or the file
                // write fails.
                bitmap.recycle()
            }
            log(
                context,
                scope,
                "FRAME_SAVED",
                "file=${directory.name}/${file.name} ptsUs=$presentationTimeUs size=${width}x$height " +
                    "encoding=RGBA8_PNG rows=top_down colorLabel=code_values_not_colorimetric_reference",
            )
        }.onFailure { logError(context, scope, "FRAME_SAVE_FAILED", it) }
    }

    /**
     * Blocks the caller for up to 20 seconds per step and throws TimeoutException if a step does
     * not finish in time; check throws IllegalStateException when disabled.
     */
    fun exportDiagnostics(context: Context): File {
        check(enabled)
        // Let queued writes finish before the report is assembled.
        ioExecutor.submit(Runnable {}).get(20, TimeUnit.SECONDS)
        // A second empty task is needed because tasks drained by the first, such as writeFrame and
        // probeMediaTracks, call log and so queue new writes behind it.
        ioExecutor.submit(Runnable {}).get(20, TimeUnit.SECONDS)
        // The report is built on the io thread, so no append can interleave with reading the run
        // files.
        return ioExecutor.submit(Callable { writeReport(context) }).get(20, TimeUnit.SECONDS)
    }

    /**
     * Concatenates every run file, each under a name banner, into one text file in the external
     * cache directory; ensureRunFile first makes sure the current run file exists.
     */
    private fun writeReport(context: Context): File {
        ensureRunFile(context)
        // Names start with run- and the creation millisecond, so name order follows creation order
        // while those numbers have the same digit count.
        val sessions = (File(context.filesDir, "hdr-path-diagnostics").listFiles() ?: emptyArray())
            .sortedBy { it.name }
        // requireNotNull throws when the external cache directory is unavailable.
        val shareDirectory = File(requireNotNull(context.externalCacheDir), "hdr-path-share")
        shareDirectory.mkdirs()
        val reportName = "watermark_hdr_diagnostic_" +
            SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + ".txt"
        val report = File(shareDirectory, reportName)
        report.bufferedWriter().use { writer ->
            writer.appendLine("P3TIME-20261012-3 sessions=${sessions.size} writeFailure=${writeFailure ?: "none"}")
            sessions.forEach { session ->
                writer.appendLine("===== ${session.name} =====")
                session.bufferedReader().use { reader -> reader.copyTo(writer) }
            }
        }
        // Keeps the new report plus the four newest other files in the folder, which include
        // earlier reports and ZIPs.
        shareDirectory.listFiles()
            ?.filter { it != report }
            ?.sortedByDescending { it.lastModified() }
            ?.drop(4)
            ?.forEach { it.delete() }
        return report
    }

    /**
     * Produces a ZIP beside the report holding diagnostic.txt, README.txt and every saved PNG
     * under frames/<scope folder>/; the archive is written on the io thread after the report, with
     * a 60 second wait.
     */
    fun buildShareZip(context: Context): File {
        val report = exportDiagnostics(context)
        return ioExecutor.submit<File> {
            val zip = File(report.parentFile, "${report.nameWithoutExtension}.zip")
            ZipOutputStream(zip.outputStream().buffered()).use { output ->
                output.addZipEntry("diagnostic.txt", report.readBytes())
                val readme = "P3TIME-20261012-3\n" +
                    "PNG files contain video content. Share this ZIP only when intended.\n" +
                    "Last 3 attempts retained. Up to $MAX_FRAME_SESSIONS timestamp-matched " +
                    "before_color_conversion/before_overlay/after_overlay groups each.\n" +
                    "Targets: first frame at/after 0, 1, 3 seconds. Short/failed/cancelled exports may have fewer.\n" +
                    "Frames are after canvas processing, before/after watermark, before encoding; upright/top-down RGBA8.\n" +
                    "PNG sRGB display interpretation is not evidence of the actual source gamut. Compare raw pixel values.\n" +
                    "SURFACE_TEXTURE_OBSERVED is the last latched buffer, not necessarily the PNG frame; check timestamps.\n" +
                    "GPU_INPUT/OUTPUT_CONTRACT are Media3 assumptions, not measured pixel colorimetry.\n" +
                    "Readback may slow this diagnostic build; it does not apply a color correction.\n"
                output.addZipEntry("README.txt", readme.toByteArray(Charsets.UTF_8))

                // Walks all scope folders left by writeFrame's pruning, streaming each PNG instead
                // of loading it whole.
                File(context.filesDir, "hdr-frame-diagnostics")
                    .walk()
                    .filter { it.isFile && it.extension == "png" }
                    .forEach { file ->
                        output.putNextEntry(ZipEntry("frames/${file.parentFile!!.name}/${file.name}"))
                        file.inputStream().use { input -> input.copyTo(output) }
                        output.closeEntry()
                    }
            }
            zip
        }.get(60, TimeUnit.SECONDS)
    }

    /**
     * Writes one complete in-memory entry; used for the report and README, while PNGs are
     * streamed.
     */
    private fun ZipOutputStream.addZipEntry(name: String, bytes: ByteArray) {
        putNextEntry(ZipEntry(name))
        write(bytes)
        closeEntry()
    }

    /**
     * Runs on the calling thread and records the window color mode, the display's HDR types and
     * luminance hints, brightness and refresh rate; any failure is logged as display_probe_failed.
     */
    fun logDisplayCapabilities(activity: Activity, scope: String) {
        if (!enabled) return

        runCatching {
            val display = activity.windowManager.defaultDisplay
            val capabilities = display.hdrCapabilities
            val windowColorMode = activity.window.colorMode
            log(
                activity,
                scope,
                "preview_display",
                "surface=TextureView windowColorMode=$windowColorMode " +
                    "supportedHdrTypes=${capabilities.supportedHdrTypes.contentToString()} " +
                    "desiredMaxNits=${capabilities.desiredMaxLuminance} " +
                    "desiredAvgNits=${capabilities.desiredMaxAverageLuminance} " +
                    "desiredMinNits=${capabilities.desiredMinLuminance} " +
                    "screenBrightness=${activity.window.attributes.screenBrightness} " +
                    "refreshRate=${display.refreshRate}",
            )
        }.onFailure { logError(activity, scope, "display_probe_failed", it) }
    }

    /**
     * Logs the configured format, then, for a DefaultCodec, the requested MediaFormat read by
     * reflection and the platform codec's input format. A failure in these steps is logged and
     * does not stop the wrap.
     */
    fun wrapCodec(context: Context, scope: String, stage: String, codec: Codec): Codec {
        if (!enabled) return codec

        runCatching {
            log(context, scope, "${stage}_CONFIGURED", "name=${codec.name} input=${describeFormat(codec.configurationFormat)}")
            val media = codec.unwrapMediaCodec()
            if (media == null) {
                log(context, scope, "${stage}_raw_unavailable", codec.javaClass.name)
            } else {
                val capabilities = media.codecInfo
                // This line is reached only when unwrapMediaCodec succeeded, so codec is a DefaultCodec. A
                // missing field is caught below and logged as observation_failed.
                val requested = DefaultCodec::class.java.getDeclaredField("configurationMediaFormat")
                    .apply { isAccessible = true }
                    .get(codec)
                    ?.toString() ?: "unavailable"
                log(context, scope, "${stage}_raw_REQUEST", requested)
                log(context, scope, "${stage}_raw_INPUT", media.inputFormat.toString())
                // canonicalName and the hardware, software and vendor flags exist only from API
                // 29, so this record is skipped below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    log(
                        context,
                        scope,
                        "${stage}_identity",
                        "canonical=${media.canonicalName} hardware=${capabilities.isHardwareAccelerated} " +
                            "software=${capabilities.isSoftwareOnly} vendor=${capabilities.isVendor}",
                    )
                }
            }
        }.onFailure { logError(context, scope, "${stage}_observation_failed", it) }

        // Returned even when observation failed, so the caller always gets a codec that forwards
        // every call.
        return ObservedCodec(codec, context, scope, stage)
    }

    /**
     * Flattens the color and sizing fields of a Media3 Format into one line; HDR static info bytes
     * are written as two-digit hex with no separators, so bytes 0x01 and 0xff become 01ff, and
     * initialization data is reported only by each entry's size.
     */
    fun describeFormat(format: Format?): String {
        if (format == null) return "unavailable"
        val colorInfo = format.colorInfo
        val hdrStaticInfo = colorInfo?.hdrStaticInfo
        return "mime=${format.sampleMimeType} codecs=${format.codecs} size=${format.width}x${format.height} " +
            "rotation=${format.rotationDegrees} fps=${format.frameRate} bitrate=${format.averageBitrate}/${format.peakBitrate} " +
            "pixelRatio=${format.pixelWidthHeightRatio} color=${colorInfo} hdrStatic=${hdrStaticInfo?.joinToString("") { byte -> "%02x".format(byte) }} " +
            "initializationBytes=${format.initializationData.map { it.size }} channels=${format.channelCount} sampleRate=${format.sampleRate}"
    }

    /**
     * Returns null for any other Codec implementation, or when field "mediaCodec" does not hold a MediaCodec.
     */
    private fun Codec.unwrapMediaCodec(): MediaCodec? {
        if (this !is DefaultCodec) return null
        val field = DefaultCodec::class.java.getDeclaredField("mediaCodec")
        field.isAccessible = true
        return field.get(this) as? MediaCodec
    }

    /**
     * Reuses the current file while it is under the size cap; otherwise creates a new file with a
     * device header and prunes old files. Must run on the io thread, since currentRunFile is
     * unsynchronized.
     */
    private fun ensureRunFile(context: Context): File {
        // The check comes before the append, so one record can push a file past the cap; the next
        // call then starts a new file.
        currentRunFile?.takeIf { it.length() < MAX_FILE_BYTES }?.let { return it }

        val directory = File(context.filesDir, "hdr-path-diagnostics").apply { mkdirs() }
        // The name combines creation time and process id, so files from separate processes do not
        // share a name.
        return File(directory, "run-${System.currentTimeMillis()}-${Process.myPid()}.txt")
            .apply {
                writeText(
                    "P3TIME-20261012-3 version=1.4.6/47 buildType=release\n" +
                        "manufacturer=${Build.MANUFACTURER} model=${Build.MODEL} device=${Build.DEVICE} " +
                        "sdk=${Build.VERSION.SDK_INT} android=${Build.VERSION.RELEASE}\n" +
                        "build=${Build.DISPLAY} fingerprint=${Build.FINGERPRINT} media3=1.9.4\n" +
                        "Read scope=requestId/attempt to follow one export. REQUEST is intent; CONFIGURED/OUTPUT are observations.\n" +
                        "Records codec formats and up to $MAX_FRAME_SESSIONS before-conversion/before-overlay/after-overlay PNG groups " +
                        "per attempt. PNGs contain video content. Local only.\n\n",
                )
                currentRunFile = this
                // Keeps the new file plus the MAX_RUN_FILES newest others, five files in all.
                parentFile?.listFiles()
                    ?.filter { it != this }
                    ?.sortedByDescending { it.lastModified() }
                    ?.drop(MAX_RUN_FILES)
                    ?.forEach { it.delete() }
            }
    }

    /**
     * Wraps the existing default handler so uncaught exceptions are logged before normal crash
     * handling.
     */
    private fun installCrashHandler(context: Context) {
        if (!handlerInstalled.compareAndSet(false, true)) return
        // If no default handler exists nothing is installed, and the flag stays set so this is not
        // retried.
        val previous = Thread.getDefaultUncaughtExceptionHandler() ?: return
        Thread.setDefaultUncaughtExceptionHandler { failedThread, error ->
            runCatching {
                logError(context, "process", "UNCAUGHT_EXCEPTION", error)
                // Waits up to two seconds for the queued crash record to be written; skipped when
                // the failing thread is the io thread, whose own queue could not advance while it
                // waits.
                if (failedThread.name != "hdr-path-io") {
                    ioExecutor.submit(Runnable {}).get(2, TimeUnit.SECONDS)
                }
            }
            // Always hands the error on, even when logging or waiting failed.
            previous.uncaughtException(failedThread, error)
        }
    }

    /** Forwards every call to the wrapped codec and logs rendered frames and output format changes. */
    private class ObservedCodec(
        private val delegate: Codec,
        private val context: Context,
        private val scope: String,
        private val stage: String,
    ) : Codec {
        /**
         * Counts rendered output frames across both releaseOutputBuffer overloads; reported when
         * the codec is released.
         */
        private var renderedFrames = 0
        /**
         * Raw string of the last logged output format, so only changes are logged.
         */
        private var lastOutputFormat: String? = null

        /**
         * Logs the output format only when the delegate returns one.
         */
        override fun getOutputFormat(): Format? = delegate.outputFormat?.also { logOutputFormat() }
        override fun getOutputBuffer(): ByteBuffer? = delegate.outputBuffer
        override fun getInputSurface(): Surface = delegate.inputSurface
        override fun getConfigurationFormat(): Format = delegate.configurationFormat
        override fun queueInputBuffer(inputBuffer: DecoderInputBuffer) = delegate.queueInputBuffer(inputBuffer)
        /**
         * Every call to this overload is counted as a rendered frame, and the first also logs its
         * timestamp.
         */
        override fun releaseOutputBuffer(presentationTimeUs: Long) {
            delegate.releaseOutputBuffer(presentationTimeUs)
            renderedFrames++
            if (renderedFrames == 1) {
                log(context, scope, "${stage}_FIRST_RENDERED_FRAME", "presentationTimeUs=$presentationTimeUs")
            }
        }
        override fun getOutputBufferInfo(): MediaCodec.BufferInfo? = delegate.outputBufferInfo?.also { logOutputFormat() }
        override fun getName(): String = delegate.name
        /**
         * Only calls with render true count; the first such call logs FIRST_RENDERED_FRAME without
         * a timestamp.
         */
        override fun releaseOutputBuffer(render: Boolean) {
            delegate.releaseOutputBuffer(render)
            if (render && ++renderedFrames == 1) {
                log(context, scope, "${stage}_FIRST_RENDERED_FRAME")
            }
        }
        override fun getInputFormat(): Format = delegate.inputFormat
        override fun isEnded(): Boolean = delegate.isEnded
        override fun maybeDequeueInputBuffer(inputBuffer: DecoderInputBuffer): Boolean = delegate.maybeDequeueInputBuffer(inputBuffer)
        override fun signalEndOfInputStream() = delegate.signalEndOfInputStream()
        /**
         * Logs before delegating so the record is queued even if release throws.
         */
        override fun release() {
            log(context, scope, "${stage}_RELEASE", "name=${delegate.name} renderedFrames=$renderedFrames")
            delegate.release()
        }

        /**
         * Reads the platform output format straight from the MediaCodec rather than the delegate's
         * Format, logging a described and a raw form whenever it differs from the last one.
         */
        private fun logOutputFormat() {
            runCatching {
                // For a codec that is not a DefaultCodec this returns from logOutputFormat without
                // logging anything.
                val media = delegate.unwrapMediaCodec()?.outputFormat ?: return
                val raw = media.toString()
                if (raw != lastOutputFormat) {
                    lastOutputFormat = raw
                    log(
                        context,
                        scope,
                        "${stage}_OUTPUT",
                        "name=${delegate.name} ${describeFormat(MediaFormatUtil.createFormatFromMediaFormat(media))}",
                    )
                    log(context, scope, "${stage}_raw_OUTPUT", raw)
                }
            }.onFailure { logError(context, scope, "${stage}_output_observation_failed", it) }
        }
    }
}
