/*
 * Shows a toast centered on screen, using an inflated custom layout whose toast_text view displays
 * the given text.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import app.resources.LayoutRes
import app.resources.ViewIds

/** Also reached as ToastUtils. */
typealias ToastUtils = ToastHelper

object ToastHelper {

    fun showCenterToast(
        context: Context,
        text: CharSequence,
        duration: Int = Toast.LENGTH_SHORT,
    ) {
        val toastView = LayoutInflater.from(context).inflate(LayoutRes.toast_center, null)
        // The !! throws if the inflated layout has no view with this id.
        val toastTextView = toastView.findViewById<TextView>(ViewIds.toast_text)!!
        toastTextView.text = text
        // Toast.view is a deprecated API, which is why the warning is suppressed here.
        @Suppress("DEPRECATION")
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = duration
        toast.view = toastView
        toast.show()
    }
}
