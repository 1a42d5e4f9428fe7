/*
 * Launches one child coroutine per entry in the receiver scope and suspends until all of them
 * finish. The shared semaphore, not this function, limits how many lookups run at once.
 */
package com.braviro.photo.watermark_camera.viewmodel

import com.braviro.photo.watermark_camera.utils.BatchEditEntry
import com.braviro.photo.watermark_camera.utils.BatchEditPlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

internal suspend fun CoroutineScope.resolveTargetGroup(
    targets: List<BatchEditEntry>,
    permits: Semaphore,
    model: BatchWatermarkViewModel,
    plan: BatchEditPlan,
    onUpdate: () -> Unit
) = targets.map { entry ->
    launch {
        model.resolveEntry(plan, entry, permits, onUpdate)
    }
}.joinAll()
