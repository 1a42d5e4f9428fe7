/*
 * Shows a fixed-size recommendation prompt with a cancel button and a btnWechat button, laid out
 * from dp coordinates that scale uniformly to fit narrow screens. applyResponsiveBounds caps the
 * 320dp design width, derives one scale ratio, and applies it to the height and to both button
 * areas. The btnWechat button runs onRecommend before dismissing, and an outside tap does not
 * close the dialog.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import com.braviro.photo.watermark_camera.utils.AndroidUtils
import app.resources.StyleRes
import app.binding.RecommendFriendDialogBinding
import kotlin.math.roundToInt

class RecommendFriendDialog(
    context: Context,
    private val onRecommend: () -> Unit,
    style: Int = StyleRes.dialog_policy
) : Dialog(context, style) {

    private lateinit var binding: RecommendFriendDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = RecommendFriendDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyResponsiveBounds()
        setCanceledOnTouchOutside(false)

        binding.btnCancel.setOnClickListener { dismiss() }

        binding.btnWechat.setOnClickListener {
            onRecommend.invoke()
            dismiss()
        }
    }

    private fun applyResponsiveBounds() {
        val layoutWidth = safeDialogWidthPx(320f)
        val scaleRatio = layoutWidth.toFloat() / AndroidUtils.dpToPx(context, 320f)
        // For example, if dpToPx maps 320dp to 640px and the cap is 576px, the ratio is 0.9, so
        // the 198dp height (396px) becomes 356px.
        val layoutHeight = scaledPx(198f, scaleRatio)

        binding.root.layoutParams = FrameLayout.LayoutParams(layoutWidth, layoutHeight)
        binding.btnCancel.run {
            // Both buttons share top 126dp and height 48dp. Cancel spans 24 to 104dp and btnWechat
            // spans 120 to 296dp, which leaves a 16dp gap that shrinks with the ratio.
            scaleClickArea(this, 24f, 126f, 80f, 48f, scaleRatio)
        }
        binding.btnWechat.run {
            scaleClickArea(this, 120f, 126f, 176f, 48f, scaleRatio)
        }

        window?.setLayout(layoutWidth, layoutHeight)
    }

    private fun safeDialogWidthPx(preferredWidthDp: Float): Int {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val horizontalMargin = AndroidUtils.dpToPx(context, 32f)
        // The 32dp margin is subtracted from the full screen width, and the 1px floor keeps the
        // width positive on very narrow screens.
        val maxWidth = (screenWidth - horizontalMargin).coerceAtLeast(1)
        return AndroidUtils.dpToPx(context, preferredWidthDp).coerceAtMost(
            maxWidth
        )
    }

    private fun scaleClickArea(
        view: View,
        leftDp: Float,
        topDp: Float,
        widthDp: Float,
        heightDp: Float,
        scaleRatio: Float
    ) {
        view.layoutParams = FrameLayout.LayoutParams(
            scaledPx(widthDp, scaleRatio),
            scaledPx(heightDp, scaleRatio)
        ).apply {
            leftMargin = scaledPx(leftDp, scaleRatio)
            topMargin = scaledPx(topDp, scaleRatio)
        }
    }

    private fun scaledPx(dp: Float, scaleRatio: Float): Int {
        return (AndroidUtils.dpToPx(context, dp) * scaleRatio).roundToInt()
    }
}
