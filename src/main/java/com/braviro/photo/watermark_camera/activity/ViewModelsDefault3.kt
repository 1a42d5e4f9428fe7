/*
 * Produces CreationExtras for creating a ViewModel. It uses the producer's result when a producer
 * is given and returns non-null. A null producer, or a null result, falls back to the activity's
 * defaults.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class ViewModelsDefault3(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : Lambda<CreationExtras>(0), () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return if (extrasProducer != null) extrasProducer.invoke() ?: activity.defaultViewModelCreationExtras else activity.defaultViewModelCreationExtras}
}
