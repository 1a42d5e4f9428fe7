/*
 * Resolves addresses for many batch entries concurrently, sharing one semaphore that caps parallel
 * lookups, then sends one final update after all entry jobs end.
 */
package com.braviro.photo.watermark_camera.viewmodel

import com.braviro.photo.watermark_camera.utils.BatchEditEntry
import com.braviro.photo.watermark_camera.utils.BatchEditPlan
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

internal suspend fun BatchWatermarkViewModel.resolveBatchAddresses(
    targets: List<BatchEditEntry>,
    plan: BatchEditPlan,
    onUpdate: () -> Unit
) {
    // At most three addresses are resolved at the same time
    val permits = Semaphore(3)
    coroutineScope {
        resolveTargetGroup(targets, permits, this@resolveBatchAddresses, plan, onUpdate)
    }
    // Runs only after coroutineScope returns, when every launched entry job has finished.
    onUpdate()
}
