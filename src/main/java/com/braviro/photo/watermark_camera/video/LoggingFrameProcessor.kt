package com.braviro.photo.watermark_camera.video

import androidx.media3.effect.f2_2
import m2.q0_2
import m2.u_2

/**
 * All members go to delegate; only i is intercepted.
 */
internal class LoggingFrameProcessor(
    private val delegate: q0_2,
    private val capture: GpuFrameCapture
) : q0_2 by delegate {

    override fun i(
        inputType: Int,
        inputFormat: u_2,
        effects: List<f2_2>,
        offsetUs: Long
    ) {
        // Logged before forwarding, so the input appears even if delegate.i throws.
        HdrPathDiagnostics.log(
            capture.context,
            capture.scope,
            "GPU_INPUT_CONTRACT",
            "type=$inputType offsetUs=$offsetUs " +
                HdrPathDiagnostics.describeFormat(inputFormat)
        )
        delegate.i(inputType, inputFormat, effects, offsetUs)
    }
}
