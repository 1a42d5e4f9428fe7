/*
 * Wraps an activity so that its default ViewModelProvider.Factory can be fetched later through a
 * call that takes no arguments.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

/**
 * The 0 passed to Lambda is the arity, which matches the no-argument function type this class also
 * implements.
 */
class EditPhotoActivitySpecialInlinedViewModelsDefault4(
    private val thisViewModels: ComponentActivity
):Lambda<ViewModelProvider.Factory>(
    0
), () -> ViewModelProvider.Factory {
 /**
  * The factory is read from the activity each time this is called, not when this object is built.
  */
 override fun invoke():ViewModelProvider.Factory =
     thisViewModels.defaultViewModelProviderFactory

}
