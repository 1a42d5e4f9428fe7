/*
 * Gates a ColorSpaceShaderProgram on the first input frame: decide sees only that frame's
 * timestamp, and the answer holds for the rest of the stream. Frames, flush, end-of-stream,
 * output-frame release and release go to the inner program when it exists, otherwise to the
 * passthrough. Listeners set beforehand are stored and attached on creation, inner input callbacks
 * are forwarded to this stage's input listener, and queueing errors go to the error listener on
 * its executor.
 */
package com.braviro.photo.watermark_camera.video

import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.common.GlObjectsProvider
import androidx.media3.common.GlTextureInfo
import androidx.media3.effect.GlShaderProgram
import androidx.media3.effect.PassthroughShaderProgram
import java.util.concurrent.Executor

class WatermarkGateProgram(
    private val decide: (Long) -> Boolean,
) : PassthroughShaderProgram() {

    /**
     * Null until the first frame; stays null for the whole stream when decide returns false.
     */
    private var watermarkProgram: ColorSpaceShaderProgram? = null
    /**
     * Set before decide runs, so decide is called once even if creating the inner program throws.
     */
    private var initialized = false
    /**
     * Used until setErrorListener() and setOutputListener() are called: errors are thrown, and tasks run on the calling thread.
     */
    private var frameListener: GlShaderProgram.OutputListener = object : GlShaderProgram.OutputListener {}
    private var errorListener: GlShaderProgram.ErrorListener = GlShaderProgram.ErrorListener { error ->
        throw IllegalStateException(error)
    }
    private var executor: Executor = Executor { runnable ->
        runnable.run()
    }

    override fun signalEndOfCurrentInputStream() {
        watermarkProgram?.signalEndOfCurrentInputStream() ?: super.signalEndOfCurrentInputStream()
    }

    override fun flush() {
        watermarkProgram?.flush() ?: super.flush()
    }

    override fun releaseOutputFrame(texture: GlTextureInfo) {
        watermarkProgram?.releaseOutputFrame(texture) ?: super.releaseOutputFrame(texture)
    }

    override fun queueInputFrame(
        provider: GlObjectsProvider,
        texture: GlTextureInfo,
        presentationTimeUs: Long,
    ) {
        try {
            if (!initialized) {
                initialized = true
                if (decide(presentationTimeUs)) {
                    val program = ColorSpaceShaderProgram()
                    watermarkProgram = program
                    // Listeners stored so far are attached now; later setErrorListener() and setOutputListener() calls reach the
                    // inner program through the overrides below.
                    program.setOutputListener(frameListener)
                    program.setErrorListener(executor, errorListener)
                    // Ready signals fired while the listener is being attached are not forwarded.
                    var initializing = true
                    program.setInputListener(
                        object : GlShaderProgram.InputListener {
                            override fun onInputFrameProcessed(outputTexture: GlTextureInfo) {
                                // Forwarded to this stage's input listener, so the stage upstream
                                // hears of inner-program progress as if this stage processed the
                                // frame.
                                this@WatermarkGateProgram.inputListener.onInputFrameProcessed(outputTexture)
                            }

                            override fun onReadyToAcceptInputFrame() {
                                if (!initializing) {
                                    this@WatermarkGateProgram.inputListener.onReadyToAcceptInputFrame()
                                }
                            }

                            override fun onFlush() {
                                this@WatermarkGateProgram.inputListener.onFlush()
                            }
                        },
                    )
                    initializing = false
                }
            }
            watermarkProgram?.queueInputFrame(provider, texture, presentationTimeUs)
                ?: super.queueInputFrame(provider, texture, presentationTimeUs)
        } catch (error: Exception) {
            // Failures, including those from decide or the inner program's constructor, are
            // reported on the stored executor rather than thrown to the caller; with the defaults
            // the listener throws IllegalStateException inline.
            executor.execute {
                errorListener.onError(VideoFrameProcessingException.from(error))
            }
        }
    }

    override fun setErrorListener(
        executor: Executor,
        listener: GlShaderProgram.ErrorListener,
    ) {
        // Stored so an inner program created on a later first frame, and the catch in
        // queueInputFrame, use the same executor and listener.
        this.executor = executor
        this.errorListener = listener
        super.setErrorListener(executor, listener)
        watermarkProgram?.setErrorListener(executor, listener)
    }

    override fun setOutputListener(listener: GlShaderProgram.OutputListener) {
        // Kept for attaching to an inner program created after this call.
        frameListener = listener
        super.setOutputListener(listener)
        watermarkProgram?.setOutputListener(listener)
    }

    override fun release() {
        // finally releases the passthrough even if the inner program's release throws.
        try {
            watermarkProgram?.release()
        } finally {
            super.release()
        }
    }
}
