/*
 * Returns the host activity's default ViewModel factory for activity-scoped ViewModels;
 * requireActivity throws when the fragment is not attached.
 */
package com.braviro.photo.watermark_camera.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

class SpecialFactoryProducer6(
    private val fragment: Fragment
) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
