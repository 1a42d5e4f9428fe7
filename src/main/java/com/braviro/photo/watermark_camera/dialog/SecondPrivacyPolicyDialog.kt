/*
 * Shows a policy dialog that the user cannot cancel, with agree and disagree buttons and a guide
 * line whose second segment is colored as a link. The three setters only store lambdas in nullable
 * fields. The click handlers read those fields when a click happens, so the setters may be called
 * before or after the dialog is shown. Each button runs its callback, if one is set, and then
 * dismisses the dialog.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import app.binding.PrivacyPolicyDialog2
import com.braviro.photo.watermark_camera.utils.Config
import app.resources.ColorRes
import app.resources.StringRes
import app.resources.StyleRes
import app.ui.setRichText

class SecondPrivacyPolicyDialog(context: Context, themeResId :Int = StyleRes.dialog_policy) :
    Dialog(context, themeResId) {

    /**
     * Assigned in onCreate, and initClickEvents relies on it, so it must run only after the
     * inflate.
     */
    private lateinit var binding: PrivacyPolicyDialog2
    private var onAgreeClickListener: (() -> Unit)? = null
    private var onDisagreeClickListener: (() -> Unit)? = null
    private var onViewGuideClickListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The platform requires this before setContentView and throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = PrivacyPolicyDialog2.inflate(layoutInflater)
        setContentView(binding.root)

        window?.apply {
            // Width is the screen width scaled by Config.defaultRatio and truncated to whole
            // pixels, and the height wraps the content.
            setLayout((this@SecondPrivacyPolicyDialog.context.resources.displayMetrics.widthPixels * Config.defaultRatio).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // With both flags false, back presses and outside taps do nothing, so only the two buttons
        // can close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        initClickEvents()
    }

    private fun initClickEvents() {
        binding.btnAgree.setOnClickListener {
            onAgreeClickListener?.invoke()
            dismiss()
        }

        binding.btnDisagree.setOnClickListener {
            onDisagreeClickListener?.invoke()
            dismiss()
        }

        setRichText(binding.tvViewGuide) {
            addText(context.getString(StringRes.view_guide))
            // Only this second segment gets the link color and triggers the guide callback, and
            // that callback does not dismiss the dialog.
            addText(context.getString(StringRes.personal_information_guide)) {
                setColor(context.resources.getColor(ColorRes.tv_link))
                setClickable(false) {
                    onViewGuideClickListener?.invoke()
                }
            }
        }
    }

    fun setOnAgreeClickListener(listener: () -> Unit) {
        this.onAgreeClickListener = listener
    }

    fun setOnDisagreeClickListener(listener: () -> Unit) {
        this.onDisagreeClickListener = listener
    }

    fun setOnViewGuideClickListener(listener: () -> Unit) {
        this.onViewGuideClickListener = listener
    }
}
