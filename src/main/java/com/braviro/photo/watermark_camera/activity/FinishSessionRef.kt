/*
 * Turns the activity's finishAfterSessionCleanup into a no-argument function value that calls it.
 */
package com.braviro.photo.watermark_camera.activity

private class FinishSessionRef(
    private val receiver: BatchWatermarkActivity,
) : () -> Unit {
    override fun invoke() {
        receiver.finishAfterSessionCleanup()
    }
}
