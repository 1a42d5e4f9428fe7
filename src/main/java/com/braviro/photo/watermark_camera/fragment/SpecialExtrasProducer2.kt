/*
 * Supplies ViewModel creation extras, using the given producer when one is passed and otherwise
 * the host activity's default extras; requireActivity throws if the fragment has no activity.
 */
package com.braviro.photo.watermark_camera.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class SpecialExtrasProducer2(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : Lambda<CreationExtras>(0), () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: fragment.requireActivity()
            .getDefaultViewModelCreationExtras()
}
