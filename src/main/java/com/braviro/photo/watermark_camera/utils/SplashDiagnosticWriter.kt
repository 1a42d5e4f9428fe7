/*
 * Singleton holding shared state for splash diagnostics: a lock, an atomic counter, a line buffer
 * capped at 256 entries, a main-thread handler, a volatile state string and a writer executor.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

object SplashDiagnosticWriter {

    private const val MAX_CACHED_ENTRIES = 256

    private val lock = Any()
    private val counter = AtomicLong()
    private val cache = LogLineBuffer(MAX_CACHED_ENTRIES)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Lazy, so the writer thread is created on first access rather than when the object loads.
     */
    private val writerExecutor by lazy { createWriterExecutor() }
    @Volatile private var state = "uninitialized"

    @Synchronized
    fun initialize(context: Context) {
    }

    fun writeEvent(context: Context, event: String, detail: String = "") {
    }

    fun flushWithTimeout(context: Context, timeoutMillis: Long = 2000L) {
    }

    /**
     * One worker thread at minimum priority, named for thread dumps; submitted tasks run one at a
     * time in submission order.
     */
    private fun createWriterExecutor(): ExecutorService =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "splash-diagnostic-writer").apply { priority = Thread.MIN_PRIORITY }
        }
}
