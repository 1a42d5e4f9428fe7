/*
 * Exposes the view model store of a lazily resolved owner, so the owner is not looked up until the
 * store is first requested.
 */
package com.braviro.photo.watermark_camera.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * [ViewModelStore] of the [ownerDelegate] [ViewModelStoreOwner], provided by [viewModels].
 */
private class ViewModelsStore(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {

    /**
     * Reading ownerDelegate.value is what resolves the owner.
     */
    override fun invoke(): ViewModelStore =
        ownerDelegate.value.viewModelStore
}
