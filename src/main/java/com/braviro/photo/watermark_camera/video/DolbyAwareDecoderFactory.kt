/*
 * Creates decoders for a Media3 transformer. Dolby Vision video that needs SDR tone mapping on API
 * 31 and above goes to a platform decoder built here and asked for SDR output; all other video and
 * all audio go to Media3's default decoder factory. Each created video codec is wrapped by
 * HdrPathDiagnostics, and each routing decision is logged under diagnosticScope. Two volatile
 * flags record how video requests were handled, and callers can read them afterwards through
 * didUseNativeDolby and didPreserveSdrToneMapping.
 */
package com.braviro.photo.watermark_camera.video

import android.content.Context
import android.media.MediaFormat
import android.media.metrics.LogSessionId
import android.os.Build
import android.view.Surface
import androidx.media3.common.ColorInfo
import androidx.media3.common.Format
import androidx.media3.common.util.CodecSpecificDataUtil
import androidx.media3.common.util.MediaFormatUtil
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.transformer.Codec
import androidx.media3.transformer.DefaultCodec
import androidx.media3.transformer.DefaultDecoderFactory

/**
 * 根据输入格式选择解码路径。
 *
 * 在 API 31 及以上、请求 SDR 色调映射的 Dolby Vision 输入直接使用排序后的首个 Dolby Vision
 * 解码器并请求 SDR 输出；其他情况交给 Media3 默认解码工厂。
 */
internal class DolbyAwareDecoderFactory(
    private val context: Context,
    private val diagnosticScope: String,
) : Codec.DecoderFactory {
    /**
     * Default factory, used for audio and for any video request that does not take the native
     * Dolby path, including a Dolby request with no candidate decoders.
     */
    private val transformer = DefaultDecoderFactory.Builder(context).build()

    /**
     * Only ever set to true, after a native Dolby codec is built. It stays true for later requests
     * on the same instance.
     */
    @Volatile
    private var usingNativeDolby = false

    /**
     * Overwritten at the start of every video request, so it always describes the latest request,
     * even one that later throws.
     */
    @Volatile
    private var preserveSdrToneMapping = false

    override fun createForAudioDecoding(
        format: Format,
        logSessionId: LogSessionId?,
    ): Codec = transformer.createForAudioDecoding(format, logSessionId)

    override fun createForVideoDecoding(
        format: Format,
        outputSurface: Surface,
        requestSdrToneMapping: Boolean,
        logSessionId: LogSessionId?,
    ): Codec {
        // This is true only when SDR output was requested and the input's transfer is HDR. An SDR
        // input with requestSdrToneMapping set gives false and takes the default route.
        preserveSdrToneMapping = requestSdrToneMapping && ColorInfo.isTransferHdr(format.colorInfo)
        HdrPathDiagnostics.log(
            context,
            diagnosticScope,
            "decoder_REQUEST",
            "requestSdr=$requestSdrToneMapping inputHdr=${ColorInfo.isTransferHdr(format.colorInfo)} ${HdrPathDiagnostics.describeFormat(format)}",
        )
        return try {
            // MediaFormat.KEY_COLOR_TRANSFER_REQUEST, which is set below, exists only from API 31
            // (S), so older devices always use the default factory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                preserveSdrToneMapping &&
                format.sampleMimeType == "video/dolby-vision"
            ) {
                // Candidates are listed without requiring secure or tunneling decoders. They are
                // then ordered so decoders that fully support this format come first, and first()
                // takes that one.
                val candidates = MediaCodecUtil.getDecoderInfosSortedByFullFormatSupport(
                    context,
                    MediaCodecSelector.DEFAULT.getDecoderInfos("video/dolby-vision", false, false),
                    format,
                )
                HdrPathDiagnostics.log(
                    context,
                    diagnosticScope,
                    "native_dolby_candidates",
                    candidates.joinToString { it.formatDecoderInfo() },
                )
                // With an empty list, control falls through to the default route below, and
                // usingNativeDolby keeps its previous value.
                if (candidates.isNotEmpty()) {
                    val selectedDecoderInfo: MediaCodecInfo = candidates.first()
                    val requestedFormat = MediaFormatUtil.createMediaFormatFromFormat(format)
                    // The MIME is replaced with the chosen decoder's codec MIME type, which can
                    // differ from format.sampleMimeType.
                    requestedFormat.setString(
                        MediaFormat.KEY_MIME,
                        selectedDecoderInfo.codecMimeType,
                    )
                    // Profile and level are set only when they can be derived from the format.
                    // Otherwise both keys are left out and the decoder chooses.
                    CodecSpecificDataUtil.getCodecProfileAndLevel(format)?.let { profileLevel ->
                        requestedFormat.setInteger(MediaFormat.KEY_PROFILE, profileLevel.first)
                        requestedFormat.setInteger(MediaFormat.KEY_LEVEL, profileLevel.second)
                    }
                    // 不允许丢帧，并请求解码器输出 SDR
                    requestedFormat.setInteger(MediaFormat.KEY_ALLOW_FRAME_DROP, 0)
                    requestedFormat.setInteger(
                        MediaFormat.KEY_COLOR_TRANSFER_REQUEST,
                        MediaFormat.COLOR_TRANSFER_SDR_VIDEO,
                    )
                    HdrPathDiagnostics.log(
                        context,
                        diagnosticScope,
                        "decoder_route",
                        "native_dolby_preserve_sdr_request selected=${selectedDecoderInfo.name} requested=$requestedFormat",
                    )
                    // The true argument creates the codec as a decoder, rendering into
                    // outputSurface with requestedFormat as its configuration.
                    val codec = DefaultCodec(
                        context,
                        format,
                        requestedFormat,
                        selectedDecoderInfo.name,
                        true,
                        outputSurface,
                    )
                    // Set only after DefaultCodec construction returns, so a constructor failure
                    // leaves the flag unchanged and reaches the catch below.
                    usingNativeDolby = true
                    return HdrPathDiagnostics.wrapCodec(
                        context,
                        diagnosticScope,
                        "decoder",
                        codec,
                    )
                }
            }
            HdrPathDiagnostics.log(
                context,
                diagnosticScope,
                "decoder_route",
                "media3_default requestSdr=$requestSdrToneMapping",
            )
            // Receives the caller's original requestSdrToneMapping, not preserveSdrToneMapping, so
            // Media3 still handles tone-mapping requests for non-HDR input.
            transformer.createForVideoDecoding(
                format,
                outputSurface,
                requestSdrToneMapping,
                logSessionId,
            ).let { HdrPathDiagnostics.wrapCodec(context, diagnosticScope, "decoder", it) }
        } catch (e: Exception) {
            // Logs the failure and then rethrows the same exception, so callers see exactly what
            // creation threw.
            HdrPathDiagnostics.logError(context, diagnosticScope, "decoder_CREATE_FAILED", e)
            throw e
        }
    }

    val didUseNativeDolby: Boolean
        get() = usingNativeDolby

    val didPreserveSdrToneMapping: Boolean
        get() = preserveSdrToneMapping

    private fun MediaCodecInfo.formatDecoderInfo(): CharSequence = "${this.name}:${this.codecMimeType}"
}
