package com.braviro.photo.watermark_camera.utils.stitch

/**
 * Lets one stitch shot be in flight at a time and tells when the session has all its shots.
 */
class StitchCaptureSessionController {

    data class CaptureRequest(val id: Long, val targetCount: Int, val capturedCount: Int)

    enum class CaptureCompletion { Ignored, Captured, AutoCompleteRequested }

    private var nextId = 0L

    @Volatile
    var state: StitchCaptureState = StitchCaptureState.Idle
        private set

    /** Null while another shot is in flight or when the session already holds its target count. */
    @Synchronized
    fun beginCapture(targetCount: Int, capturedCount: Int): CaptureRequest? {
        if (state is StitchCaptureState.Capturing) return null
        if (capturedCount >= targetCount) {
            state = StitchCaptureState.ReadyToCompose
            return null
        }
        val request = CaptureRequest(++nextId, targetCount, capturedCount)
        state = StitchCaptureState.Capturing(request)
        return request
    }

    /** Accepts the shot of [id]; a request that is no longer in flight is ignored. */
    @Synchronized
    fun completeCapture(id: Long): CaptureCompletion {
        val request = (state as? StitchCaptureState.Capturing)?.request
        if (request == null || request.id != id) return CaptureCompletion.Ignored
        return if (request.capturedCount + 1 >= request.targetCount) {
            state = StitchCaptureState.ReadyToCompose
            CaptureCompletion.AutoCompleteRequested
        } else {
            state = StitchCaptureState.Idle
            CaptureCompletion.Captured
        }
    }

    @Synchronized
    fun cancelCapture(id: Long) {
        if ((state as? StitchCaptureState.Capturing)?.request?.id == id) state = StitchCaptureState.Idle
    }
}
