/*
 * Wraps an owner producer as a function and calls it anew on every invoke, with no caching of its
 * own.
 */
package com.braviro.photo.watermark_camera.fragment

import androidx.lifecycle.ViewModelStoreOwner

/**
 * [ViewModelStoreOwner] returned by [ownerProducer], provided by [viewModels].
 */
internal class ViewModelsStoreOwner(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
