/*
 * Checks the fine-location permission and, once it is granted, asks BdLocationUtil to refresh
 * location into the bound LocationViewModel. One of the bind methods must run before
 * ensureLocation. Binding stores the activity and view model and registers the permission
 * launcher, whose result goes to handlePermissionResult. ensureLocation either refreshes at once
 * or launches the request while an explanation dialog is shown. The result handler closes that
 * dialog, then refreshes, shows a toast, or offers a settings dialog.
 */
package com.braviro.photo.watermark_camera.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.style.DialogHelper
import com.braviro.photo.watermark_camera.dialog.ToSettingDialog
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel

class RequestLocationUtil {

    private lateinit var activity: ComponentActivity
    private lateinit var requestLocationPermission: ActivityResultLauncher<String>
    /**
     * Invoked at each refresh rather than at bind time, so a fragment's viewLifecycleOwner is
     * fetched only when a request actually happens.
     */
    private var lifecycleOwnerProvider: () -> LifecycleOwner
    private lateinit var locationViewModel: LocationViewModel

    init {
        // Default for activity binding; the lambda reads activity lazily, so it works only after a
        // bind method has set that field.
        lifecycleOwnerProvider = { activity }
    }

    fun ensureLocation(anchor: View, afterLocation: () -> Unit, requestIfMissing: Boolean = true) {
        val context = anchor.context
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        if (granted) {
            requestLocation(context, locationViewModel)
            // Runs right after the refresh is started. On the not-granted path it is never called,
            // even if the user grants permission afterwards.
            afterLocation()
        } else {
            if (requestIfMissing) {
                requestLocationPermission.launch(permission)
                // Shown alongside the system prompt; handlePermissionResult dismisses it when the
                // result arrives.
                DialogHelper.showPermissionDialog(
                    activity,
                    title = "位置权限使用说明",
                    message = "开启后才能在照片上显示真实地点水印",
                    anchorView = anchor
                )
            }
        }
    }

    private fun handlePermissionResult(isGranted: Boolean) {
        DialogHelper.dismiss()
        if (isGranted) {
            requestLocation(activity, locationViewModel)
        } else {
            // A denied permission that can still be requested gets a toast; without a rationale,
            // typically after "don't ask again", the user is sent to the settings dialog instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                ToastHelper.showCenterToast(activity, "需要打开定位权限才能进行定位")
            } else {
                ToSettingDialog(
                    activity,
                    title = "开启定位权限",
                    content = "需要打开定位权限才能进行定位",
                    onConfirm = { DialogHelper.dismiss() },
                    onCancel = { DialogHelper.dismiss() }
                ).show()
            }
        }
    }

    private fun requestLocation(context: Context, locationViewModel: LocationViewModel) {
        BdLocationUtil.refreshAll(context, locationViewModel, lifecycleOwner = lifecycleOwnerProvider.invoke())
    }

    fun bindToActivity(
        activity: ComponentActivity,
        locationViewModel: LocationViewModel,
    ) {
        this.activity = activity
        this.locationViewModel = locationViewModel
        // registerForActivityResult must be called before the activity is started, so bind early,
        // for example in onCreate.
        this.requestLocationPermission = activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            handlePermissionResult(it)
        }
    }

    fun bindToFragment(
        fragment: Fragment,
        locationViewModel: LocationViewModel,
    ) {
        this.activity = fragment.requireActivity()
        this.lifecycleOwnerProvider = { fragment.viewLifecycleOwner }
        this.locationViewModel = locationViewModel
        // The same rule holds for fragments: register before the fragment is started.
        this.requestLocationPermission = fragment.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            handlePermissionResult(it)
        }
    }
}
