package com.braviro.photo.watermark_camera.video

import android.content.Context
import android.media.MediaCodecInfo
import android.media.metrics.LogSessionId
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.g_2
import androidx.media3.transformer.n_2
import com.google.common.collect.ImmutableList
import m2.u_2
import q4.u0_2
import q4.v0_2

class ScopedEncoderFactory(
    private val context: Context,
    private val scope: String,
    private val delegate: g_2.b_2 = n_2.b_2(context).h()
) : g_2.b_2 {

    /**
     * A codec list is built per request. Default infos are kept if any passes supportsFormat.
     * Otherwise passing plug-in infos go first, then all defaults, and distinctBy keeps the first
     * entry per name.
     */
    override fun b(format: u_2, sessionId: LogSessionId?): g_2 {
        val selectionFactory = n_2.b_2(context)
            .i { mimeType ->
                val infos = u0_2.a.b(mimeType)
                if (infos.any { supportsFormat(mimeType, format, it) }) {
                    infos
                } else {
                    val plugInInfos = v0_2.h(mimeType)
                        .filter { supportsFormat(mimeType, format, it) }
                    ImmutableList.copyOf(
                        (plugInInfos + infos).distinctBy(MediaCodecInfo::name)
                    )
                }
            }
            .h()
        val diagnosticsEnabled = HdrPathDiagnostics.isEnabled()
        // With diagnostics off the codec is returned unwrapped and nothing is logged.
        if (!diagnosticsEnabled) {
            return selectionFactory.b(format, sessionId)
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
                selectionFactory.b(format, sessionId)
            )
        } catch (error: Exception) {
            HdrPathDiagnostics.logError(context, scope, "encoder_CREATE_FAILED", error)
            // The failure is logged, then the same exception propagates.
            throw error
        }
    }

    /**
     * Goes straight to delegate, without the codec list b uses.
     */
    @Throws(ExportException::class)
    override fun d(format: u_2, sessionId: LogSessionId?): g_2 =
        delegate.d(format, sessionId)

    private companion object {
        fun supportsFormat(mimeType: String, format: u_2, info: MediaCodecInfo): Boolean {
            val nearSize = v0_2.j(
                info,
                mimeType,
                format.v,
                format.w
            )
            // A null result or any size other than exactly format.v by format.w rejects the codec.
            return nearSize != null &&
                nearSize.width == format.v &&
                nearSize.height == format.w
        }
    }
}
