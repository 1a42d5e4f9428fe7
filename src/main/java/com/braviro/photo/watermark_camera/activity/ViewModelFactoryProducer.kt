/*
 * Returns the activity's default ViewModel factory as a function, reading it each time the
 * function is invoked.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// 获取 Activity 的 ViewModel 工厂
private class ViewModelFactoryProducer(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
