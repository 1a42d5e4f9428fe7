/*
 * Produces view model CreationExtras from the supplied producer, or from the host activity's
 * defaults when the producer itself is absent.
 */
package com.braviro.photo.watermark_camera.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

// 优先使用 extrasProducer 提供的 CreationExtras，否则取宿主 Activity 的默认值。
class ActivityCreationExtras5(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment,
) : Lambda<CreationExtras>(0), () -> CreationExtras {
    /**
     * The elvis fires only when no producer exists, because a producer's result is non-null.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
