package com.braviro.photo.watermark_camera.activity

/**
 * Callbacks from a superseded attempt, or arriving once saving has stopped, are dropped.
 */
private suspend fun CollageReportViewModel.publishProgressJob(attempt: Long, completed: Int, total: Int) {
    if (attempt != saveAttempt) return
    val current = state.value ?: return
    if (current.status != CollageReportViewModel.SaveStatus.Saving) return
    state.value = current.copy(completed = completed, total = total)
}
