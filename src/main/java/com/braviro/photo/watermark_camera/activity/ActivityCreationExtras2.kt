/*
 * Lazily supplies CreationExtras for ViewModel creation, and prefers the producer that is passed
 * in.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class ActivityCreationExtras2(
    internal val extrasProducer: (() -> CreationExtras)?,
    internal val thisViewModels: ComponentActivity
) : Lambda<CreationExtras>(0), () -> CreationExtras {
    /**
     * If the producer is null, the activity's default extras are returned instead.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: thisViewModels.defaultViewModelCreationExtras
}
