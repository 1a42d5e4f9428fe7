/*
 * Returns the host activity's ViewModelStore, so lookups share activity scope. It needs an
 * attached fragment.
 */
package com.braviro.photo.watermark_camera.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreSupplier2(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
