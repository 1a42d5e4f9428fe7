/*
 * Shows a fixed-design review prompt whose size and button hit areas are given as dp coordinates
 * and shrunk uniformly on narrow screens. onCreate inflates the layout, then applyResponsiveBounds
 * caps the width, derives one scale ratio from it, and passes that ratio through scaledPx for the
 * height and for each button's size and margins. The feedback and good buttons run their callback
 * before dismissing, while the close button and an outside tap only dismiss.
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
import app.binding.MarketReviewDialogBinding
import kotlin.math.roundToInt

class MarketReviewDialog(
    context: Context,
    private val onFeedback: () -> Unit,
    private val onGoodReview: () -> Unit,
    style: Int = StyleRes.dialog_policy
) : Dialog(context, style) {

    private lateinit var binding: MarketReviewDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = MarketReviewDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This runs after inflation because it overwrites layout params on the bound views and
        // then sizes the window to match the root.
        applyResponsiveBounds()

        setCanceledOnTouchOutside(true)

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        binding.feedbackButton.setOnClickListener {
            onFeedback.invoke()
            dismiss()
        }

        binding.goodButton.setOnClickListener {
            onGoodReview.invoke()
            dismiss()
        }
    }

    private fun applyResponsiveBounds() {
        val layoutWidth = safeDialogWidthPx(326f)
        // A ratio of 1 means no shrinking. For example, if dpToPx gives 652 for 326dp but the cap
        // is 576, the ratio is about 0.883, so the 373dp height (746px) becomes 659px.
        val scaleRatio = layoutWidth.toFloat() / AndroidUtils.dpToPx(context, 326f)
        val layoutHeight = scaledPx(373f, scaleRatio)

        binding.root.layoutParams = FrameLayout.LayoutParams(layoutWidth, layoutHeight)
        binding.closeButton.run {
            scaleClickArea(this, 253f, 37f, 47f, 47f, scaleRatio)
        }

        binding.feedbackButton.run {
            // The feedback and good buttons share left 42dp, width 243dp and height 47dp, and sit
            // 67dp apart vertically, so all of them scale by the same ratio.
            scaleClickArea(this, 42f, 221f, 243f, 47f, scaleRatio)
        }

        binding.goodButton.run {
            scaleClickArea(this, 42f, 288f, 243f, 47f, scaleRatio)
        }

        window?.setLayout(layoutWidth, layoutHeight)
    }

    private fun safeDialogWidthPx(preferredWidthDp: Float): Int {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val horizontalMargin = AndroidUtils.dpToPx(context, 32f)
        // coerceAtLeast(1) keeps the cap positive when the 32dp margin exceeds the screen width.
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

    /**
     * The value is rounded rather than truncated, so each scaled size and margin stays within half
     * a pixel of the exact value.
     */
    private fun scaledPx(dp: Float, scaleRatio: Float): Int {
        return (AndroidUtils.dpToPx(context, dp) * scaleRatio).roundToInt()
    }
}
