package com.braviro.photo.watermark_camera.utils.stitch

/** Where the stitch capture stands: idle, one shot in flight, or every planned shot taken. */
sealed class StitchCaptureState {
    object Idle : StitchCaptureState()

    data class Capturing(val request: StitchCaptureSessionController.CaptureRequest) : StitchCaptureState()

    object ReadyToCompose : StitchCaptureState()
}
