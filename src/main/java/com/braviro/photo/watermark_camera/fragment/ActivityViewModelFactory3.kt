/*
 * Supplies the host activity's default view model factory to a fragment-side view model lookup.
 */
package com.braviro.photo.watermark_camera.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

// 返回宿主 Activity 的默认 ViewModelProvider.Factory。
class ActivityViewModelFactory3(private val fragment: Fragment) :
    Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    /**
     * Fails with IllegalStateException if invoked while the fragment has no activity.
     */
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
