/*
 * Plays a shutter sound on a single executor thread. Public calls check the enabled callback and
 * queue work, and the queued work lazily creates one Playback and reuses it. playAsync captures
 * the generation so that incrementGeneration cancels plays still queued. close queues the release
 * and shuts the executor down, after which nothing new is queued and queued actions are skipped.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.media.MediaPlayer
import app.resources.ArrayRes
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/**
 * 快门音播放器，在单线程执行器上异步加载/播放，isEnabled 为 false 时不触发任何操作
 *
 * @param executor 用于异步准备与播放的单线程执行器
 * @param isEnabled 获取快门音开关状态的回调（true = 播放）
 * @param createPlayback 创建 [Playback] 的工厂，返回 null 则表示不支持快门音
 */
internal class ShutterSoundPlayer(
    private val executor: ExecutorService,
    private val isEnabled: () -> Boolean,
    private val createPlayback: () -> Playback?,
) : AutoCloseable {

    interface Playback {
        fun play()

        fun release()
    }

    private val lock = Any()
    /**
     * closed and generation are written under lock on callers' threads but read on the executor
     * thread.
     */
    @Volatile
    private var closed = false
    private var playback: Playback? = null
    @Volatile
    private var generation = 0L

    fun prepareAsync() {
        if (!isEnabled()) return
        // Enabled is checked again because the setting may change before the task runs.
        submit {
            if (isEnabled()) ensurePlayback()
        }
    }

    fun playAsync() {
        if (!isEnabled()) return
        val currentGeneration = generation
        // If generation is 3 here and incrementGeneration raises it to 4 before the task runs,
        // nothing plays.
        submit { playIfCurrent(currentGeneration) }
    }

    override fun close() {
        synchronized(lock) {
            if (closed) return
            closed = true
            try {
                // Tasks already queued see closed and do nothing. This release task isn't wrapped
                // by submit, so it still runs before the shutdown completes.
                executor.execute { releaseAndClear() }
            } catch (_: RejectedExecutionException) {
                executor.shutdown()
                return
            } catch (t: Throwable) {
                executor.shutdown()
                throw t
            }
            executor.shutdown()
        }
    }

    fun incrementGeneration() {
        synchronized(lock) {
            generation++
        }
    }

    private fun submit(action: () -> Unit) {
        // Holding lock makes the closed check and execute atomic with close, so no action is
        // queued behind the release task.
        synchronized(lock) {
            if (closed) return
            try {
                executor.execute {
                    if (!closed) action()
                }
            } catch (_: RejectedExecutionException) {
            }
        }
    }

    // 以下方法假定它们仅在单线程执行器上运行，公开方法经由 submit() 调度且受 lock 保护

    private fun ensurePlayback(): Playback? {
        if (closed) return null
        playback?.let { return it }
        val player = try {
            createPlayback.invoke()
        } catch (_: Exception) {
            null
        }
        // A null or failed creation isn't stored, so the next call retries.
        if (player != null) playback = player
        return player
    }

    private fun playIfCurrent(captureGeneration: Long) {
        if (captureGeneration != generation || !isEnabled()) return
        val player = ensurePlayback() ?: return
        // Checked again because creating the player takes time, during which close, a new
        // generation or a disabled setting may occur.
        if (closed || captureGeneration != generation || !isEnabled()) return
        try {
            player.play()
        } catch (_: Exception) {
            // A player whose play failed is dropped and released, so the next play creates a new
            // one.
            playback = null
            releasePlayer(player)
        }
    }

    private fun releaseAndClear() {
        val player = playback
        playback = null
        releasePlayer(player)
    }

    private fun releasePlayer(player: Playback?) {
        player?.let {
            try {
                it.release()
            } catch (_: Exception) {
            }
        }
    }

    companion object {
        fun createShutterPlayer(context: Context, isEnabled: () -> Boolean): ShutterSoundPlayer {
            val applicationContext = context.applicationContext
            return ShutterSoundPlayer(
                executor = Executors.newSingleThreadExecutor(),
                isEnabled = isEnabled,
                createPlayback = { createPlayback(applicationContext) },
            )
        }

        private fun createPlayback(context: Context): Playback? =
            MediaPlayer.create(context, ArrayRes.shutter)?.let { MediaPlayerPlayback(it) }

        private class MediaPlayerPlayback(
            private val player: MediaPlayer,
        ) : Playback {
            override fun play() {
                player.seekTo(0)
                player.start()
            }

            override fun release() {
                player.release()
            }
        }
    }
}
