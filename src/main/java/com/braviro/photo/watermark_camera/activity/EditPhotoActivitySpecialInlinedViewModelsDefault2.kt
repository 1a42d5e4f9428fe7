/*
 * Wraps an activity so that its ViewModelStore, which holds view models across configuration
 * changes, can be fetched through a call that takes no arguments.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class EditPhotoActivitySpecialInlinedViewModelsDefault2(
    private val thisViewModels: ComponentActivity
):Lambda<ViewModelStore>(
    0
), () -> ViewModelStore {
 /**
  * The store is read from the activity at call time, not at construction.
  */
 override fun invoke(): ViewModelStore =
     thisViewModels.viewModelStore

}
