package com.braviro.photo.watermark_camera.video

import androidx.media3.common.Effect
import androidx.media3.common.Format
import androidx.media3.common.VideoFrameProcessor

/**
 * All members go to delegate; only registerInputStream is intercepted.
 */
internal class LoggingFrameProcessor(
    private val delegate: VideoFrameProcessor,
    private val capture: GpuFrameCapture
) : VideoFrameProcessor by delegate {

    override fun registerInputStream(
        inputType: Int,
        inputFormat: Format,
        effects: List<Effect>,
        offsetUs: Long
    ) {
        // Logged before forwarding, so the input appears even if delegate.registerInputStream throws.
        HdrPathDiagnostics.log(
            capture.context,
            capture.scope,
            "GPU_INPUT_CONTRACT",
            "type=$inputType offsetUs=$offsetUs " +
                HdrPathDiagnostics.describeFormat(inputFormat)
        )
        delegate.registerInputStream(inputType, inputFormat, effects, offsetUs)
    }
}
