/*
 * Suspends until the activity's foreground flow emits true, then returns.
 */
package com.braviro.photo.watermark_camera.activity

import kotlinx.coroutines.flow.first

private suspend fun BatchWatermarkActivity.awaitForeground() {
    foreground.first { it.invokeForValue() }
}
