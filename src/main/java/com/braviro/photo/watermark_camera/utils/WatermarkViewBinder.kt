/*
 * bindView puts a WatermarkView2 for the given info into photoLayout. It reuses existingView when
 * the key is unchanged; otherwise it swaps in a factory-built view whose layout params, drag and
 * click flags come from WatermarkTemplatePolicy. It then pushes the data and schedules
 * checkLocationPermission once per info after layout, through WatermarkAttachRunnable or
 * WatermarkLayoutListener. It also shows placeholder location text when fine location permission
 * is missing and sets the take-photo TextView. Reuse depends on existingView and previousKey
 * describing the view and key from the previous call.
 */
package com.braviro.photo.watermark_camera.utils

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.braviro.photo.watermark_camera.model.OpenWatermarkEditType
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.WatermarkViewFactory
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import app.watermark.view.WatermarkView2

object WatermarkViewBinder {
    fun bindView(
        existingView: WatermarkView2?,
        it: BaseWatermarkInfo,
        previousKey: String?,
        params: ViewGroup.LayoutParams?,
        photoLayout: FrameLayout,
        manager: FragmentManager?,
        tvXcTakePhoto: TextView,
        useEmbeddedCustomItems: Boolean = false,
        noPermissionText: String? = "未授权位置权限",
        checkLocationPermission: () -> Unit,
    ): WatermarkView2? {
        // Taken before any change: true when the existing view already shows this info, so
        // rebinding the same info does not trigger the location check.
        val alreadyBinded = existingView != null && existingView.isCurrentInfo(it)
        val policy = WatermarkTemplatePolicy.capabilityFor(it.key)

        var view: WatermarkView2? = existingView
        var layoutParams: ViewGroup.LayoutParams? = params
        // A new view is made when there is none or the key changed; the old one is removed from
        // photoLayout only when the key changed, and only new views get canDrag and canClick.
        if (view == null || it.key != previousKey) {
            if (it.key != previousKey) {
                photoLayout.removeView(existingView)
            }
            view = WatermarkViewFactory.getWatermarkView(it.key, photoLayout.context)
            // FIXED_FRAME fills the layout from the top-left, APPENDED_BOTTOM_PANEL spans the
            // width at the bottom, and OVERLAY keeps the caller's params or falls back to
            // wrap-content at the bottom.
            layoutParams = when (policy.renderMode) {
                WatermarkTemplatePolicy.RenderMode.FIXED_FRAME -> FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.TOP or Gravity.START,
                )

                WatermarkTemplatePolicy.RenderMode.APPENDED_BOTTOM_PANEL -> FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM or Gravity.START,
                )

                WatermarkTemplatePolicy.RenderMode.OVERLAY -> {
                    params ?: FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM,
                    )
                }
            }
            view?.canDrag = policy.canDrag
            view?.canClick = policy.canClick
        }

        view?.useEmbeddedCustomWatermarkItems = useEmbeddedCustomItems

        // Same view and same key: only the data is refreshed, and the view is neither re-added nor
        // given a new click listener.
        if (existingView != null && it.key == previousKey) {
            view?.setData(it)
        } else {
            if ((previousKey == null || previousKey == WatermarkKeyConfig.noWatermark) && layoutParams == null) {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    gravity = Gravity.BOTTOM
                }
            }
            photoLayout.addView(view, layoutParams)
            if (policy.renderMode == WatermarkTemplatePolicy.RenderMode.OVERLAY) {
                view?.applyOverlayLayout()
            }
            view?.setOnViewClickListener(WatermarkClickListener(manager))
            view?.setData(it)
        }

        // The location permission check runs once the view has been laid out for this info.
        val needLocationCheck = !alreadyBinded &&
            it.openWatermarkEdit != OpenWatermarkEditType.Opened &&
            it.needLocation()
        // Set after needLocationCheck is computed, so the check fires at most once for this info
        // even if a later call builds a new view.
        it.openWatermarkEdit = OpenWatermarkEditType.Opened
        if (needLocationCheck) {
            view?.let { currentView ->
                if (currentView.isLaidOut && !currentView.isLayoutRequested) {
                    currentView.post(WatermarkAttachRunnable(currentView, currentView, it, checkLocationPermission))
                } else {
                    currentView.addOnLayoutChangeListener(WatermarkLayoutListener(currentView, it, checkLocationPermission))
                }
            }
        }

        val locationInfo = it.location
        // Passing null turns the placeholder off; it is shown only without fine location
        // permission, when the location item is visible and both editValue and value are blank.
        if (noPermissionText != null) {
            if (!PermissionUtils.hasFineLocationPermission(photoLayout.context) &&
                locationInfo != null &&
                locationInfo.isShow &&
                locationInfo.editValue.isBlank() &&
                locationInfo.value.isBlank()
            ) {
                view?.updateLocationText(noPermissionText)
            }
        }

        if (policy.renderMode == WatermarkTemplatePolicy.RenderMode.OVERLAY) {
            // Overlay views get the container's current height, which is 0 if photoLayout has not
            // been laid out yet.
            view?.setParentHeight(photoLayout.height)
        }

        // The TextView shows takePhoto's value only for the sceneTakePhoto key with that item
        // shown, and is hidden in every other case.
        if (it.key == WatermarkKeyConfig.sceneTakePhoto &&
            it.takePhoto?.isShow == true
        ) {
            tvXcTakePhoto.text = it.takePhoto?.value
            tvXcTakePhoto.visibility = View.VISIBLE
        } else {
            tvXcTakePhoto.visibility = View.GONE
        }

        return view
    }
}
