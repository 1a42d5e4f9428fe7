/*
 * Supplies the activity's ViewModelStore as a no-argument function, reading it each time it is
 * invoked.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ViewModelsDefault2(private val activity: ComponentActivity) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
