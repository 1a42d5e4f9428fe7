/*
 * Decides, for each frame, whether the gate program built by createAdapterFactory applies its
 * color conversion, based on the first decoded frame of the current input stream. The frame
 * processor must be built through wrapFrameProcessorFactory, so that the instance is remembered
 * and its listener is intercepted. When a stream is registered, the captured frame is cleared. On
 * API 33 and newer, a wrapper listener is also injected by reflection into the processor's
 * internal sampler shader. That wrapper records the first frame's timestamps and data space, which
 * shouldApplyConversion then compares against the frame being gated.
 */
package com.braviro.photo.watermark_camera.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Build
import androidx.media3.common.GlTextureInfo
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.effect.BaseGlShaderProgram
import androidx.media3.effect.GlShaderProgram
import androidx.media3.common.Effect
import androidx.media3.common.Format
import androidx.media3.common.VideoFrameProcessor
import androidx.media3.effect.GlEffect
import java.util.concurrent.Executor

internal class P3ColorObserver(
    private val context: Context,
    private val scope: String,
    private val nativeDolbySdr: () -> Boolean,
) {
    /**
     * The effect works only in an SDR pipeline; requesting its shader program with HDR enabled
     * throws instead of returning a gate.
     */
    fun createAdapterFactory(): GlEffect = GlEffect { _, useHdr ->
        if (useHdr) {
            throw IllegalStateException("P3 adapter requires the SDR ORIGINAL working space")
        }
        WatermarkGateProgram { timeUs -> shouldApplyConversion(timeUs) }
    }

    fun wrapFrameProcessorFactory(delegate: VideoFrameProcessor.Factory): VideoFrameProcessor.Factory =
        VideoFrameProcessor.Factory { ctx, debug, color, renderFramesAutomatically, executor, listener ->
            val outputListener = ExecutorOutputListener(this, executor, listener)
            // The delegate gets a direct executor, so its callbacks run inline on the processor's
            // thread. ExecutorOutputListener then reposts each callback to the caller's executor,
            // which lets the observer be installed before the caller hears about a new stream.
            val processor = delegate.create(
                ctx,
                debug,
                color,
                renderFramesAutomatically,
                Executor { it.run() },
                outputListener,
            )
            frameProcessor = processor
            processor
        }

    /**
     * Written by the factory and read on the processor's callback thread, hence volatile.
     */
    @Volatile
    private var frameProcessor: VideoFrameProcessor? = null
    /**
     * Holds the first frame captured for the current input stream, or null until the sampler
     * reports one.
     */
    private val captureState = FrameHolder()

    private fun installObserver() {
        // Any lookup failure, such as a missing field or a null value, is only logged and leaves
        // the stream unobserved, so shouldApplyConversion finds no capture.
        runCatching {
            val processor = requireNotNull(frameProcessor)
            // These private Media3 field names lead from the processor to the active texture
            // manager's SurfaceTexture and its external sampler shader.
            val inputSwitcher = processor.readField("inputSwitcher")
            val textureManager = inputSwitcher.readField("activeTextureManager")
            val surfaceTexture = textureManager.readField("surfaceTexture") as SurfaceTexture
            val shader = textureManager.readField("externalShaderProgram") as BaseGlShaderProgram

            // Wrap the sampler's output listener so the first frame's timestamp and data space are recorded.
            val outputListenerField = BaseGlShaderProgram::class.java.getDeclaredField("outputListener").apply {
                isAccessible = true
            }
            // The existing listener is kept so that, after the wrapper replaces it, every callback
            // still reaches it.
            val inner = outputListenerField.get(shader) as GlShaderProgram.OutputListener
            shader.setOutputListener(
                object : GlShaderProgram.OutputListener {
                    override fun onCurrentOutputStreamEnded() = inner.onCurrentOutputStreamEnded()
                    override fun onOutputFrameAvailable(texture: GlTextureInfo, presentationTimeUs: Long) {
                        // Only the first frame after each clear is recorded; later frames go
                        // straight to forwarding.
                        if (captureState.getFrame() == null) {
                            runCatching {
                                captureState.recordFrame(presentationTimeUs, surfaceTexture.timestamp, surfaceTexture.dataSpace)
                                val frameInfo = captureState.getFrame()
                                HdrPathDiagnostics.log(
                                    context,
                                    scope,
                                    "P3_COLOR_CAPTURE",
                                    "ptsUs=${presentationTimeUs} surfaceTimestampNs=${frameInfo?.getSurfaceTimestampNs()} dataSpace=${frameInfo?.getDataSpace()} source=sampler_output_callback",
                                )
                            }.onFailure { error -> HdrPathDiagnostics.logError(context, scope, "P3_CAPTURE_FAILED", error) }
                        }
                        // Forwarding happens even when recording throws, because recording is
                        // wrapped in runCatching.
                        inner.onOutputFrameAvailable(texture, presentationTimeUs)
                    }
                },
            )
        }.onFailure { error -> HdrPathDiagnostics.logError(context, scope, "P3_OBSERVATION_FAILED", error) }
    }

    private fun shouldApplyConversion(presentationTimeUs: Long): Boolean {
        val runtimeDolby = nativeDolbySdr()
        val frameInfo = captureState.getFrame()
        // This is false both when nothing was captured and when the timestamps differ, for example
        // a captured 0 against a query for 33333.
        val frameMatches = frameInfo?.getPresentationTimeUs() == presentationTimeUs
        val dataSpace = frameInfo?.getDataSpace()
        // The reason string feeds only the diagnostic log; the decision itself comes from
        // RecordingPolicy.
        val reason = if (!runtimeDolby) {
            "not_native_dolby_sdr"
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            "api_below_33"
        } else if (frameInfo == null) {
            "capture_unavailable"
        } else if (!frameMatches) {
            "timestamp_mismatch"
        } else {
            "captured_frame_color_fields"
        }
        val shouldApply = RecordingPolicy.INSTANCE.isRecordingAllowed(runtimeDolby, frameMatches, dataSpace, false)
        val hex = dataSpace?.let { Integer.toHexString(it) }
        HdrPathDiagnostics.log(
            context,
            scope,
            "P3_COLOR_DECISION",
            "apply=$shouldApply reason=$reason dataSpace=$dataSpace hex=$hex firstPtsUs=$presentationTimeUs capturedPtsUs=${frameInfo?.getPresentationTimeUs()} capturedSurfaceTimestampNs=${frameInfo?.getSurfaceTimestampNs()} timestampMatches=$frameMatches nativeDolbySdr=$runtimeDolby conversion=sRGB_EOTF_P3D65_to_709_BT709_OETF countPerFrame=${if (shouldApply) 1 else 0} rangeCompression=encoder_only decisionScope=single_constant_format_source",
        )
        return shouldApply
    }

    /**
     * Every callback is reposted to the caller's executor. Only stream registration does extra
     * work first, synchronously on the processor's thread.
     */
    private class ExecutorOutputListener(
        private val observer: P3ColorObserver,
        private val executor: Executor,
        private val listener: VideoFrameProcessor.Listener,
    ) : VideoFrameProcessor.Listener {
        override fun onError(error: VideoFrameProcessingException) =
            executor.execute { listener.onError(error) }

        override fun onOutputFrameAvailableForRendering(presentationTimeUs: Long, redrawn: Boolean) =
            executor.execute { listener.onOutputFrameAvailableForRendering(presentationTimeUs, redrawn) }

        override fun onEnded() =
            executor.execute { listener.onEnded() }

        override fun onOutputSizeChanged(width: Int, height: Int) =
            executor.execute { listener.onOutputSizeChanged(width, height) }

        override fun onOutputFrameRateChanged(value: Float) =
            executor.execute { listener.onOutputFrameRateChanged(value) }

        override fun onInputStreamRegistered(inputType: Int, format: Format, effects: List<Effect>) {
            // Clearing first keeps a frame from the previous stream from ever matching a timestamp
            // in the new one.
            observer.captureState.clearFrame()
            // Installation is limited to API 33 and newer, where SurfaceTexture exposes dataSpace,
            // and to input types 1 and 4.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                (inputType == 1 || inputType == 4)
            ) {
                observer.installObserver()
            }
            executor.execute { listener.onInputStreamRegistered(inputType, format, effects) }
        }
    }

    private companion object {
        /**
         * Reads only a field declared on the receiver's exact runtime class. A missing field
         * throws, and a null value fails the !! check; installObserver's runCatching catches both.
         */
        fun Any.readField(name: String): Any {
            val field = javaClass.getDeclaredField(name).apply { isAccessible = true }
            return field.get(this)!!
        }
    }
}
