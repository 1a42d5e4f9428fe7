/*
 * Takes diagnostic snapshots of video frames as they pass through a Media3 effects pipeline.
 * wrapProcessorFactory wraps the delegate factory. It logs the output color, keeps the processor
 * it created and returns that processor wrapped in LoggingFrameProcessor. Each effect from
 * createStageEffect is a passthrough shader stage that samples up to three frames. For each sample
 * it logs GPU details, reads the texture back as RGBA8 and passes the bytes to
 * HdrPathDiagnostics.saveFrame. The "before_overlay" stage also inspects the processor's input
 * SurfaceTexture through reflection, which needs wrapProcessorFactory to have run first. Every
 * failure is logged, and frames always continue downstream.
 */
package com.braviro.photo.watermark_camera.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.DataSpace
import android.opengl.GLES20
import android.opengl.GLES30
import android.os.Build
import androidx.media3.common.GlObjectsProvider
import androidx.media3.common.GlTextureInfo
import androidx.media3.common.VideoFrameProcessor
import androidx.media3.effect.GlEffect
import androidx.media3.effect.PassthroughShaderProgram
import java.lang.reflect.Field
import java.nio.ByteBuffer

internal class GpuFrameCapture(
    internal val context: Context,
    internal val scope: String
) {
    @Volatile
    private var processor: VideoFrameProcessor? = null

    /**
     * Each pipeline that builds this effect gets a new stage with its own sample counter, and the
     * useHdr flag comes from that pipeline.
     */
    fun createStageEffect(stage: String): GlEffect =
        GlEffect { _, useHdr ->
            FrameReadbackStage(stage, this, useHdr)
        }

    fun wrapProcessorFactory(delegate: VideoFrameProcessor.Factory): VideoFrameProcessor.Factory =
        VideoFrameProcessor.Factory { ctx, debugViewProvider, colorInfo, useHdr, executor, listener ->
            HdrPathDiagnostics.log(
                context,
                scope,
                "GPU_OUTPUT_CONTRACT",
                "color=$colorInfo working=ORIGINAL"
            )
            val output = delegate.create(
                ctx,
                debugViewProvider,
                colorInfo,
                useHdr,
                executor,
                listener
            )
            // Stored before wrapping so that reportSurfaceTexture can reach the real processor's
            // fields rather than the wrapper's.
            processor = output
            LoggingFrameProcessor(output, this)
        }

    private fun reportSurfaceTexture(ptsUs: Long) {
        runCatching {
            // If no processor has been created yet, this throws inside runCatching and only
            // surface_observation_failed is logged.
            val current = requireNotNull(processor)
            // The processor's input SurfaceTexture is only reachable through its private fields.
            val inputSwitcher = current.getPrivateField("inputSwitcher")
            val textureManager = inputSwitcher.getPrivateField("activeTextureManager")
            // Any missing field, null value or wrong type along this chain throws and ends in the
            // same error log.
            val surfaceTexture = textureManager.getPrivateField("surfaceTexture") as SurfaceTexture
            val transform = FloatArray(16).also(surfaceTexture::getTransformMatrix)
            // The timestamp is in nanoseconds. For example, 33_366_000 ns divided by 1_000 gives
            // 33_366, which matches a ptsUs of 33_366.
            val timestampNs = surfaceTexture.timestamp
            val colorInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val dataSpace = surfaceTexture.dataSpace
                buildString {
                    append("dataSpace=").append(dataSpace)
                    append(" label=")
                    append(
                        when (dataSpace) {
                            DataSpace.DATASPACE_BT2020_HLG -> "BT2020_HLG"
                            DataSpace.DATASPACE_BT2020_PQ -> "BT2020_PQ"
                            DataSpace.DATASPACE_BT709 -> "BT709"
                            DataSpace.DATASPACE_SRGB -> "sRGB"
                            DataSpace.DATASPACE_DCI_P3 -> "DCI_P3"
                            DataSpace.DATASPACE_DISPLAY_P3 -> "Display_P3"
                            DataSpace.DATASPACE_UNKNOWN -> "UNKNOWN"
                            else -> "other_combination"
                        }
                    )
                    // The raw value is also split into its standard, transfer and range parts, so
                    // combinations that land in other_combination can still be read.
                    append(" hex=0x").append(dataSpace.toString(16))
                    append(" standard=").append(DataSpace.getStandard(dataSpace))
                    append(" transfer=").append(DataSpace.getTransfer(dataSpace))
                    append(" range=").append(DataSpace.getRange(dataSpace))
                }
            } else {
                "dataSpace=unavailable_api_below_33"
            }
            HdrPathDiagnostics.log(
                context,
                scope,
                "SURFACE_TEXTURE_OBSERVED",
                "samplePtsUs=$ptsUs latchedTimestampNs=$timestampNs " +
                    "timestampMatches=${timestampNs / 1_000 == ptsUs} $colorInfo " +
                    "transform=${transform.contentToString()} " +
                    "source=last_latched_buffer notPixelProof=true"
            )
        }.onFailure { error ->
            HdrPathDiagnostics.logError(context, scope, "surface_observation_failed", error)
        }
    }

    /**
     * getDeclaredField only searches the receiver's exact class, so a field declared in a
     * superclass throws NoSuchFieldException.
     */
    private fun Any.getPrivateField(name: String): Any {
        val field: Field = javaClass.getDeclaredField(name)
        field.isAccessible = true
        // A null field value throws NullPointerException here, and the caller's runCatching
        // handles it.
        return field.get(this)!!
    }

    // Reads the texture as RGBA8 through a temporary framebuffer, restoring the caller's GL pack state.
    private fun readTexturePixels(texture: GlTextureInfo): ByteBuffer {
        val glesVersion = GLES20.glGetString(GLES20.GL_VERSION)
        // glGetString needs a current GL context. A null result or an ES 2 version string selects
        // the GLES20-only paths.
        val useGles3 = glesVersion?.contains("OpenGL ES 3") == true
        // On ES 3, binding only the read target leaves the caller's draw framebuffer untouched. On
        // ES 2, GL_FRAMEBUFFER replaces both bindings.
        val framebufferTarget = if (useGles3) GLES30.GL_READ_FRAMEBUFFER else GLES20.GL_FRAMEBUFFER
        val previousFramebuffer = IntArray(1)
        val previousPackAlignment = IntArray(1)
        GLES20.glGetIntegerv(
            if (useGles3) GLES30.GL_READ_FRAMEBUFFER_BINDING else GLES20.GL_FRAMEBUFFER_BINDING,
            previousFramebuffer,
            0
        )
        GLES20.glGetIntegerv(GLES20.GL_PACK_ALIGNMENT, previousPackAlignment, 0)
        // The fourth entry is a buffer binding rather than a pixel-store value, so the finally
        // block restores it with glBindBuffer instead of glPixelStorei.
        val pixelStoreNames = intArrayOf(
            GLES30.GL_PACK_ROW_LENGTH,
            GLES30.GL_PACK_SKIP_ROWS,
            GLES30.GL_PACK_SKIP_PIXELS,
            GLES30.GL_PIXEL_PACK_BUFFER_BINDING
        )
        val previousPixelStore = IntArray(pixelStoreNames.size)
        if (useGles3) {
            pixelStoreNames.forEachIndexed { index, name ->
                val value = IntArray(1)
                GLES20.glGetIntegerv(name, value, 0)
                previousPixelStore[index] = value[0]
            }
        }
        val framebuffer = IntArray(1)
        GLES20.glGenFramebuffers(1, framebuffer, 0)
        try {
            GLES20.glBindFramebuffer(framebufferTarget, framebuffer[0])
            GLES20.glFramebufferTexture2D(
                framebufferTarget,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                texture.texId,
                0
            )
            // If this check fails, the finally block still restores the caller's state and deletes
            // the framebuffer.
            check(GLES20.glCheckFramebufferStatus(framebufferTarget) == GLES20.GL_FRAMEBUFFER_COMPLETE)
            // Alignment 1 and row length 0 pack rows with no padding, so the buffer is exactly
            // width*height*4 bytes.
            GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1)
            if (useGles3) {
                GLES20.glPixelStorei(GLES30.GL_PACK_ROW_LENGTH, 0)
                GLES20.glPixelStorei(GLES30.GL_PACK_SKIP_ROWS, 0)
                GLES20.glPixelStorei(GLES30.GL_PACK_SKIP_PIXELS, 0)
                // While a pixel pack buffer is bound, glReadPixels writes into that buffer object
                // and treats the pointer as an offset, so it must be unbound to fill client
                // memory.
                GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0)
            }
            // For example, 1280x720 gives 3_686_400 bytes. The size limit checked before this call
            // keeps the Int product from overflowing.
            val buffer = ByteBuffer.allocateDirect(texture.width * texture.height * 4)
            GLES20.glReadPixels(
                0,
                0,
                texture.width,
                texture.height,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                buffer
            )
            // glGetError also reports errors left unread by earlier GL calls in this context, so
            // those fail the readback as well.
            val error = GLES20.glGetError()
            check(error == GLES20.GL_NO_ERROR) { "glReadPixels error=$error" }
            return buffer
        } finally {
            GLES20.glBindFramebuffer(framebufferTarget, previousFramebuffer[0])
            GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, previousPackAlignment[0])
            if (useGles3) {
                for (index in 0 until 3) {
                    GLES20.glPixelStorei(pixelStoreNames[index], previousPixelStore[index])
                }
                GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, previousPixelStore[3])
            }
            GLES20.glDeleteFramebuffers(1, framebuffer, 0)
        }
    }

    /**
     * Overrides only queueInputFrame, so the stage adds logging and readback but passes each
     * texture through unchanged.
     */
    private class FrameReadbackStage(
        private val stage: String,
        private val capture: GpuFrameCapture,
        private val useHdr: Boolean
    ) : PassthroughShaderProgram() {
        /**
         * Sample k is the first frame whose pts is at least timestampsUs[k]. If the first frame
         * arrives at 5_000_000, samples 0, 1 and 2 go to three consecutive frames, because each
         * frame advances by at most one.
         */
        private val timestampsUs = longArrayOf(0, 1_000_000, 3_000_000)
        private var sampleCount = 0

        override fun queueInputFrame(
            provider: GlObjectsProvider,
            texture: GlTextureInfo,
            presentationTimeUs: Long
        ) {
            // The counter advances before the capture work, so a failed capture still uses up its
            // slot and is never retried.
            val sample = sampleCount
            if (sample < timestampsUs.size && presentationTimeUs >= timestampsUs[sample]) {
                sampleCount = sample + 1
                runCatching {
                    if (stage == "before_overlay") {
                        capture.reportSurfaceTexture(presentationTimeUs)
                    }
                    HdrPathDiagnostics.log(
                        capture.context,
                        capture.scope,
                        "GPU_FRAME",
                        "stage=$stage sample=$sample ptsUs=$presentationTimeUs " +
                            "size=${texture.width}x${texture.height} " +
                            "useHdr=$useHdr gl=${GLES20.glGetString(GLES20.GL_VERSION)} " +
                            "renderer=${GLES20.glGetString(GLES20.GL_RENDERER)}"
                    )
                    // HDR frames are still logged above, but no pixels are saved; this check ends
                    // in the ${stage}_capture_failed log.
                    check(!useHdr) {
                        "HDR texture readback requires a float capture; skipped"
                    }
                    // Multiplying as Long avoids Int overflow for large textures. Any texture
                    // above 3_686_400 pixels is rejected before allocation.
                    check(texture.width.toLong() * texture.height <= 3_686_400L) {
                        "Readback size limit"
                    }
                    val pixels = capture.readTexturePixels(texture)
                    HdrPathDiagnostics.saveFrame(
                        capture.context,
                        capture.scope,
                        stage,
                        sample,
                        presentationTimeUs,
                        texture.width,
                        texture.height,
                        pixels
                    )
                }.onFailure { error ->
                    HdrPathDiagnostics.logError(
                        capture.context,
                        capture.scope,
                        "${stage}_capture_failed",
                        error
                    )
                }
            }
            // Every frame reaches super.queueInputFrame, whether sampled, skipped or failed.
            super.queueInputFrame(provider, texture, presentationTimeUs)
        }
    }
}
