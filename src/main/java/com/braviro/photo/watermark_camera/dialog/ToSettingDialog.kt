/*
 * Asks the user, with a title and text the caller supplies, to open this app's permission
 * settings. Cancel dismisses the dialog and then runs onCancel. Confirm first runs onConfirm and
 * then opens a permission screen: the RomUtils checks pick a ROM-specific permission editor, and
 * otherwise the standard application details page opens. The dialog is dismissed last. If starting
 * a ROM-specific screen throws, the application details intent is started instead.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import android.view.Window
import app.binding.SettingDialogBinding
import com.braviro.photo.watermark_camera.utils.RomUtils
import app.resources.StyleRes

/**
 * The context must be an Activity, because the confirm handler casts it and throws otherwise.
 * onCancel may be null.
 */
class ToSettingDialog (private val context: Context, themeResId :Int = StyleRes.dialog_policy, private val title : String, private val content:String,
                       private val onConfirm: () -> Unit, private val onCancel: (() -> Unit)? = null) :
    Dialog(context, themeResId) {
    /**
     * Set in onCreate, so reading it before the dialog is created throws.
     */
    lateinit var binding: SettingDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = SettingDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.apply {
            // The width is 90% of the screen, so a 1080-pixel-wide screen gives 972 pixels, and
            // the height wraps the content.
            setLayout((this@ToSettingDialog.context.resources.displayMetrics.widthPixels * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        binding.tvTitle.text = title
        binding.tvContent.text = content

        // Dismisses before calling onCancel, so the callback runs with the dialog already closed.
        binding.btnCancel.setOnClickListener {
            dismiss()
            onCancel?.invoke()
        }
        binding.btnConfirm.setOnClickListener {
            // Runs before any launch is attempted, so it fires even when every settings screen
            // fails to start.
            onConfirm()

            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The package URI tells the details-settings action which app to show, and the catch
            // block reuses this intent as the fallback.
            val uri = Uri.fromParts("package", (context as Activity).getPackageName(), null)
            intent.setData(uri)
            // Prefer the ROM's own permission editor; fall back to the app details settings page
            try {
                if (RomUtils.isMiui()) {
                    // Targets an explicit component, and if that activity is absent, startActivity
                    // throws and control passes to the catch.
                    val miuiIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                    miuiIntent.putExtra("extra_pkgname", context.getPackageName())
                    miuiIntent.setComponent(ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"))
                    context.startActivity(miuiIntent)
                } else if (RomUtils.isHuawei()) {
                    // This local shadows the outer intent, so the fallback in the catch still uses
                    // the application details intent.
                    val intent = Intent()
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("packageName", context.getApplicationInfo().packageName)
                    val comp =
                        ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
                    intent.setComponent(comp)
                    context.startActivity(intent)
                } else {
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // If this fallback also throws, the exception escapes the click handler and
                // dismiss is never reached.
                context.startActivity(intent)
            }
            // Reached only after some settings screen starts without throwing.
            dismiss()
        }
    }
}
