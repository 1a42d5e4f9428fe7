/*
 * Hides the undo snackbar host and drops the activity's snackbar reference when a snackbar is
 * dismissed.
 */
package com.braviro.photo.watermark_camera.activity

import android.view.View
import com.google.android.material.snackbar.Snackbar

private class BatchUndoCallback(
    private val generation: Int,
    private val activity: BatchWatermarkActivity,
) : Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        // A mismatched generation means this snackbar is no longer the current one, so both are
        // left alone.
        if (generation == activity.batchUndoGeneration) {
            activity.binding.batchUndoHost.visibility = View.GONE
            activity.batchUndoSnackbar = null
        }
    }
}
