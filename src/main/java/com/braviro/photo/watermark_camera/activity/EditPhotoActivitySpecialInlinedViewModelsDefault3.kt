/*
 * Supplies the CreationExtras used to build a view model. A producer given by the caller is
 * preferred, and the activity's defaults are the fallback.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class EditPhotoActivitySpecialInlinedViewModelsDefault3(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val thisViewModels: ComponentActivity
): Lambda<CreationExtras>(
    0
), () -> CreationExtras {
    /**
     * The activity's defaultViewModelCreationExtras are used when extrasProducer is null or
     * returns null.
     */
    override fun invoke():CreationExtras =
        extrasProducer?.invoke() ?:    thisViewModels.defaultViewModelCreationExtras

}
