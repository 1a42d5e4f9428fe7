/*
 * Creates video encoders limited to codecs that support the exact requested resolution, and can
 * wrap them for diagnostics. Each call to createForVideoEncoding builds a new
 * DefaultEncoderFactory whose selector works in two ways. If any default encoder matches the exact
 * size, it returns the default list. Otherwise it puts matching encoders from EncoderUtil ahead of
 * the defaults. When diagnostics are off, the codec is returned directly. When they are on, the
 * request is logged, the codec is wrapped, and creation errors are logged and then rethrown.
 */
package com.braviro.photo.watermark_camera.video

import android.content.Context
import android.media.MediaCodecInfo
import android.media.metrics.LogSessionId
import androidx.media3.common.Format
import androidx.media3.transformer.Codec
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EncoderSelector
import androidx.media3.transformer.EncoderUtil
import androidx.media3.transformer.ExportException
import com.google.common.collect.ImmutableList

class ScopedEncoderFactory(
    private val context: Context,
    private val scope: String,
    private val delegate: Codec.EncoderFactory = DefaultEncoderFactory.Builder(context).build()
) : Codec.EncoderFactory {

    override fun createForVideoEncoding(format: Format, sessionId: LogSessionId?): Codec {
        val selectionFactory = DefaultEncoderFactory.Builder(context)
            .setVideoEncoderSelector { mimeType ->
                val infos = EncoderSelector.DEFAULT.selectEncoderInfos(mimeType)
                // Once one default encoder matches, the whole default list is returned, including
                // entries that do not match.
                if (infos.any { supportsFormat(mimeType, format, it) }) {
                    infos
                } else {
                    // If nothing matches at all, plugInInfos is empty and the selector returns the
                    // default list unchanged.
                    val plugInInfos = EncoderUtil.getSupportedEncoders(mimeType)
                        .filter { supportsFormat(mimeType, format, it) }
                    // distinctBy keeps the first occurrence. For example, plug-in [A] with
                    // defaults [B, A] gives [A, B], so A keeps its earlier position.
                    ImmutableList.copyOf(
                        (plugInInfos + infos).distinctBy { it.name }
                    )
                }
            }
            .build()
        // Read once per call, so changing the flag later affects only codecs created afterwards.
        val diagnosticsEnabled = HdrPathDiagnostics.enabled
        if (!diagnosticsEnabled) {
            return selectionFactory.createForVideoEncoding(format, sessionId)
        }
        HdrPathDiagnostics.log(
            context,
            scope,
            "encoder_REQUEST",
            HdrPathDiagnostics.describeFormat(format)
        )
        return try {
            HdrPathDiagnostics.wrapCodec(
                context,
                scope,
                "encoder",
                selectionFactory.createForVideoEncoding(format, sessionId)
            )
        } catch (error: Exception) {
            HdrPathDiagnostics.logError(context, scope, "encoder_CREATE_FAILED", error)
            // Rethrowing the same instance keeps its ExportException or other type for callers.
            throw error
        }
    }

    /**
     * Goes straight to delegate, without the codec list createForVideoEncoding uses.
     */
    @Throws(ExportException::class)
    override fun createForAudioEncoding(format: Format, sessionId: LogSessionId?): Codec =
        delegate.createForAudioEncoding(format, sessionId)

    private companion object {
        fun supportsFormat(mimeType: String, format: Format, info: MediaCodecInfo): Boolean {
            // A codec reporting 1920x1088 for a 1920x1080 request fails the equality check below
            // and is rejected.
            val nearSize = EncoderUtil.getSupportedResolution(
                info,
                mimeType,
                format.width,
                format.height
            )
            // A null result or any size other than exactly format.width by format.height rejects the codec.
            return nearSize != null &&
                nearSize.width == format.width &&
                nearSize.height == format.height
        }
    }
}
