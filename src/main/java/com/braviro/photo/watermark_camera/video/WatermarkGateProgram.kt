package com.braviro.photo.watermark_camera.video

import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.effect.h2_2
import androidx.media3.effect.z2_2
import m2.w_2
import m2.x_2
import java.util.concurrent.Executor

/**
 * decide runs once, on the first frame's presentation time, and fixes for the whole stream whether
 * frames go through a ColorSpaceShaderProgram or straight to the base class.
 */
class WatermarkGateProgram(
    private val decide: (Long) -> Boolean,
) : z2_2() {

    private var watermarkProgram: ColorSpaceShaderProgram? = null
    private var initialized = false
    /**
     * Used until i() and m() are called: errors are thrown, and tasks run on the calling thread.
     */
    private var frameListener: h2_2.c_2 = object : h2_2.c_2 {}
    private var errorListener: h2_2.a_2 = h2_2.a_2 { error ->
        throw IllegalStateException(error)
    }
    private var executor: Executor = Executor { runnable ->
        runnable.run()
    }

    /**
     * Each override forwards to the inner program once it exists, otherwise to the base class.
     */
    override fun f() {
        watermarkProgram?.f() ?: super.f()
    }

    override fun flush() {
        watermarkProgram?.flush() ?: super.flush()
    }

    override fun g(texture: x_2) {
        watermarkProgram?.g(texture) ?: super.g(texture)
    }

    override fun h(
        provider: w_2,
        texture: x_2,
        presentationTimeUs: Long,
    ) {
        try {
            // Set before decide runs, so a throwing decide is never retried and later frames take
            // the base-class path.
            if (!initialized) {
                initialized = true
                if (decide(presentationTimeUs)) {
                    val program = ColorSpaceShaderProgram()
                    watermarkProgram = program
                    // Listeners stored so far are attached now; later i() and m() calls reach the
                    // inner program through the overrides below.
                    program.m(frameListener)
                    program.i(executor, errorListener)
                    // Ready signals fired while the listener is being attached are not forwarded.
                    var initializing = true
                    program.n(
                        object : h2_2.b_2 {
                            override fun a(outputTexture: x_2) {
                                this@WatermarkGateProgram.c().a(outputTexture)
                            }

                            override fun e() {
                                if (!initializing) {
                                    this@WatermarkGateProgram.c().e()
                                }
                            }

                            override fun c() {
                                this@WatermarkGateProgram.c().c()
                            }
                        },
                    )
                    initializing = false
                }
            }
            watermarkProgram?.h(provider, texture, presentationTimeUs)
                ?: super.h(provider, texture, presentationTimeUs)
        } catch (error: Exception) {
            // Failures on the frame path are reported through the current executor, not rethrown
            // to the caller.
            executor.execute {
                errorListener.a(VideoFrameProcessingException.from(error))
            }
        }
    }

    override fun i(
        executor: Executor,
        listener: h2_2.a_2,
    ) {
        this.executor = executor
        this.errorListener = listener
        // The base class also needs them, because frames take its path when decide returned false.
        super.i(executor, listener)
        watermarkProgram?.i(executor, listener)
    }

    override fun m(listener: h2_2.c_2) {
        frameListener = listener
        super.m(listener)
        watermarkProgram?.m(listener)
    }

    override fun release() {
        // The finally block makes super.release() run even if the inner release throws.
        try {
            watermarkProgram?.release()
        } finally {
            super.release()
        }
    }
}
