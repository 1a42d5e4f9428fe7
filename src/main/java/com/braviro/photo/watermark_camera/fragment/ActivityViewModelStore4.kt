/*
 * Supplies the host activity's ViewModelStore, so resulting view models are scoped to the
 * activity.
 */
package com.braviro.photo.watermark_camera.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

// 返回宿主 Activity 的 ViewModelStore。
class ActivityViewModelStore4(private val fragment: Fragment) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    /**
     * Needs an attached activity, else requireActivity throws.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
