/*
 * Returns the activity's ViewModelStore each time it is invoked, so the store is looked up at call
 * time rather than at construction.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ActivityViewModelStore(
    internal val thisViewModels: ComponentActivity
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    override fun invoke(): ViewModelStore = thisViewModels.viewModelStore
}
