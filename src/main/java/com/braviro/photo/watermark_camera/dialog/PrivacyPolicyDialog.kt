/*
 * Shows a non-cancelable consent dialog whose body is spannable text with three colored, clickable
 * link ranges. Every button and link reports through one optional PrivacyPolicyListener, which is
 * set by setOnDialogActionListener. Until a listener is set, taps do nothing beyond dismissing.
 * Agree and disagree both notify the listener and then dismiss, while link taps leave the dialog
 * open.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import com.braviro.photo.watermark_camera.utils.Config
import app.resources.ColorRes
import app.resources.StringRes
import app.resources.StyleRes
import app.binding.PrivacyPolicyDialogBinding
import app.ui.buildSpannableString

/**
 * 用户协议与隐私弹窗
 */
class PrivacyPolicyDialog(
    context: Context,
    style: Int = StyleRes.dialog_policy
) : Dialog(context, style) {

    /**
     * These are the callbacks the host implements. The two decision methods fire just before
     * dismissal, and the three link methods fire from the spannable text without closing the
     * dialog.
     */
    interface PrivacyPolicyListener {
        fun onAgree()
        fun onDisagree()
        fun onServiceProtocolClick()
        fun onPrivacyPolicyClick()
        fun onThirdPartyListClick()
    }

    private lateinit var binding: PrivacyPolicyDialogBinding
    /**
     * This is null until setOnDialogActionListener is called. Every call site uses a safe call, so
     * a missing listener is silently ignored.
     */
    private var listener: PrivacyPolicyListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = PrivacyPolicyDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.apply {
            // 按配置的比例设置宽度
            val width = (context.resources.displayMetrics.widthPixels * Config.defaultRatio).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Together these force an explicit choice: neither the back button nor an outside tap
        // closes the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        setupClickListeners()
    }

    private fun setupClickListeners() {
        // 设置点击事件
        binding.btnAgree.setOnClickListener {
            listener?.onAgree()
            dismiss()
        }
        binding.btnDisagree.setOnClickListener {
            listener?.onDisagree()
            dismiss()
        }
        // Text pieces are appended in call order, so moving an addText call moves that passage.
        // Each link takes its color from the tv_link color resource.
        binding.tvContent.buildSpannableString {
            // 主内容
            addText("欢迎使用极速水印相机！请您务必审慎阅读、充分理解")
            val servicePolicy = context.getString(StringRes.service_protocol)
            addText(servicePolicy) {
                setColor(context.resources.getColor(ColorRes.tv_link))
                onClick(false) { listener?.onServiceProtocolClick() }
            }
            addText("和")
            val privatePolicy = context.getString(StringRes.privacy_policy)
            addText(privatePolicy) {
                setColor(context.resources.getColor(ColorRes.tv_link))
                onClick(false) { listener?.onPrivacyPolicyClick() }
            }
            // trimIndent strips the shared leading indentation from the raw string but keeps its
            // line breaks in the displayed text.
            addText(
                """
                各条款，包括但不限于
                1.为向您提供拍照/拍视频及拍照/拍视频后保存到相册等功能，我们会申请您设备的摄像头、麦克风、手机存储等权限；
                2.为在照片上显示位置相关水印，我们会申请您的位置权限；
                3.未经您的授权同意，我们不会主动向任何第三方共享您的个人信息，您可以通过
                """.trimIndent()
            )
            addText("《第三方信息共享清单》") {
                setColor(context.resources.getColor(ColorRes.tv_link))
                onClick(false) { listener?.onThirdPartyListClick() }
            }
            addText(
                """
                了解我们接入第三方SDK及与第三方共享信息的情况；
                如您已阅读并同意接受签署文件的约束，请点击“同意”，开始使用我们的产品及服务！
                """.trimIndent()
            )
        }
    }

    fun setOnDialogActionListener(listener: PrivacyPolicyListener) {
        this.listener = listener
    }
}
