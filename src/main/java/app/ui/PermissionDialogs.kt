/*
 * Explains to the user, from a Fragment, why camera, microphone or storage access is needed. Each
 * request function checks shouldShowRequestPermissionRationale. When it is true, the function
 * shows a centered toast. Otherwise it opens a ToSettingDialog whose confirm and cancel handlers
 * call DialogHelper.dismiss and then the caller's onDismiss. The storage variants take no
 * callback. Two more functions show the camera_audio and storage_permission tips at an anchor
 * view.
 */
package app.ui

import android.Manifest
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.resources.StringRes
import app.style.DialogHelper
import com.braviro.photo.watermark_camera.dialog.ToSettingDialog
import com.braviro.photo.watermark_camera.utils.ToastHelper

// 权限与系统设置引导相关对话框助手

/**
 * 当相机权限永久拒绝时，提示用户前往系统设置开启相机权限。
 */
fun Fragment.requestCameraPermission(onDismiss: (() -> Unit)?) {
    // This check returns false both before the first request and after a denial with "don't ask
    // again", so the dialog path covers both cases.
    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
        ToastHelper.showCenterToast(requireContext(), "需要相机权限才能使用拍摄功能")
        // onDismiss runs right after the toast, because no dialog waits for the user here.
        onDismiss?.invoke()
    } else {
        ToSettingDialog(
            requireContext(),
            title = "开启相机权限",
            content = "授权相机权限，才能进行拍摄",
            onConfirm = { confirmCameraSettings(onDismiss) },
            onCancel = { dismissCameraSettings(onDismiss) }).show()
    }

}

/**
 * Confirm and cancel run the same two steps, with DialogHelper.dismiss called before onDismiss.
 */
internal fun confirmCameraSettings(onDismiss: (() -> Unit)?) {
    DialogHelper.dismiss()
    onDismiss?.invoke()
}

internal fun dismissCameraSettings(onDismiss: (() -> Unit)?) {
    DialogHelper.dismiss()
    onDismiss?.invoke()
}

/**
 * 当存储权限永久拒绝时，提示用户前往系统设置开启存储权限。
 */
fun Fragment.requestStoragePermission() {
    // Unlike the camera path, no callback runs after the toast or from the dialog.
    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        ToastHelper.showCenterToast(requireContext(), "需要存储权限才能使用拍摄功能")
    } else {
        // Only onConfirm is given, and it calls an empty function; no onCancel is passed.
        ToSettingDialog(
            requireContext(),
            title = "开启存储权限",
            content = "授权存储权限，才能进行拍摄",
            onConfirm = { doNothing() },
        ).show()
    }

}

internal fun doNothing() {
}

/**
 * 在 anchor 处显示 camera_audio 说明提示。
 */
fun Fragment.showAudioTip(context: Context, anchor: View, onShown: () -> Unit) {
    // Both strings come from the Fragment's resources, while the tip is shown with the passed
    // context at the anchor; onShown is forwarded to showTip.
    val desc1 = getString(StringRes.camera_audio_text1)
    val desc2 = getString(StringRes.camera_audio_text2)
    DialogHelper.showTip(context, desc1, desc2, anchor, onShown = onShown)
}

fun Fragment.showStorageTip(
    context: Context,
    anchor: View,
) {
    val desc1 = getString(StringRes.storage_permission_text1)
    val desc2 = getString(StringRes.storage_permission_text2)
    DialogHelper.showTip(context, desc1, desc2, anchor)
}

/**
 * 当麦克风权限永久拒绝时，提示用户前往系统设置开启麦克风权限。
 */
fun Fragment.requestMicrophonePermission(onDismiss: (() -> Unit)? = null) {
    // onDismiss defaults to null here, so callers may omit it.
    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
        ToastHelper.showCenterToast(requireContext(), "需要麦克风权限才能使用录制功能")
        onDismiss?.invoke()
    } else {
        ToSettingDialog(
            requireContext(),
            title = "开启麦克风权限",
            content = "授权麦克风权限，才能进行录制",
            onConfirm = { confirmMicrophoneSettings(onDismiss) },
            onCancel = { dismissMicrophoneSettings(onDismiss) }).show()
    }

}

internal fun confirmMicrophoneSettings(onDismiss: (() -> Unit)?) {
    DialogHelper.dismiss()
    onDismiss?.invoke()
}

internal fun dismissMicrophoneSettings(onDismiss: (() -> Unit)?) {
    DialogHelper.dismiss()
    onDismiss?.invoke()
}

/**
 * 当相机权限永久拒绝时，提示用户前往系统设置开启相机权限。
 */
fun Fragment.requestCameraRecordPermission(onDismiss: (() -> Unit)?) {
    // Same flow as requestCameraPermission, with recording wording in the toast and the dialog.
    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
        ToastHelper.showCenterToast(requireContext(), "需要相机权限才能使用录制功能")
        onDismiss?.invoke()
    } else {
        ToSettingDialog(
            requireContext(),
            title = "开启相机权限",
            content = "授权相机权限，才能进行录制",
            onConfirm = { confirmCameraRecordSettings(onDismiss) },
            onCancel = { dismissCameraRecordSettings(onDismiss) }).show()
    }

}

internal fun confirmCameraRecordSettings(onDismiss: (() -> Unit)?) {
    DialogHelper.dismiss()
    onDismiss?.invoke()
}

internal fun dismissCameraRecordSettings(onDismiss: (() -> Unit)?) {
    DialogHelper.dismiss()
    onDismiss?.invoke()
}

/**
 * 当存储权限永久拒绝时，提示用户前往系统设置开启存储权限。
 */
fun Fragment.requestStorageRecordPermission() {
    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        ToastHelper.showCenterToast(requireContext(), "需要存储权限才能使用录制功能")
    } else {
        ToSettingDialog(
            requireContext(),
            title = "开启存储权限",
            content = "授权存储权限，才能进行录制",
            onConfirm = { doNothingStorage() },
        ).show()
    }

}

internal fun doNothingStorage() {
}
