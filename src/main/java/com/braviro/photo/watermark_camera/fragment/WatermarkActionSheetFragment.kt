/*
 * Builds a bottom-sheet menu in code: a titled header with a close button, above a scrolling list
 * of option rows taken from the arguments. newInstance stores the title, options, a request key
 * and a token. Tapping a row sends a fragment result under the request key to the parent fragment
 * manager, carrying the row's index, its text and the token, then dismisses the sheet. When the
 * sheet is shown, its height is measured against a cap, and the list gets a fixed height if the
 * cap is reached.
 */
package com.braviro.photo.watermark_camera.fragment

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.resources.StyleRes
import app.style.UiStyles
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WatermarkActionSheetFragment : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(title: String, options: List<String>, requestKey: String, token: String): WatermarkActionSheetFragment {
            return WatermarkActionSheetFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    // Copied into an ArrayList because Bundle stores string lists only as
                    // ArrayList.
                    putStringArrayList("options", ArrayList(options))
                    putString("request", requestKey)
                    putString("token", token)
                }
            }
        }
    }

    private fun dp(value: Int): Int = UiStyles.dpToPx(requireContext(), value)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val dialog = BottomSheetDialog(context, StyleRes.BottomSheetDialog)
        // The sheet opens fully expanded and cannot be dragged down.
        dialog.behavior.apply {
            setSkipCollapsed(true)
            setDraggable(false)
        }

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = UiStyles.createRoundedBackground(context, 0xFFF5F5F5.toInt(), 20f)
        }

        val header = FrameLayout(context)
        val titleView = UiStyles.createLabel(context, requireArguments().getString("title").orEmpty(), 18f).apply {
            gravity = Gravity.CENTER
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        }
        // Margins of 60dp leave room for the 44dp close button plus its 12dp right margin (56dp),
        // keeping the title centred across the sheet.
        header.addView(titleView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(57)).apply {
            leftMargin = dp(60)
            rightMargin = dp(60)
        })
        header.addView(ImageButton(context).apply {
            setImageDrawable(UiStyles.createIcon(context, "close"))
            setBackgroundColor(Color.TRANSPARENT)
            contentDescription = "关闭操作菜单"
            setOnClickListener { dismiss() }
        }, FrameLayout.LayoutParams(dp(44), dp(44), Gravity.CENTER_VERTICAL or Gravity.END).apply {
            rightMargin = dp(12)
        })
        // The 57dp header height is also subtracted from the cap when the sheet is shown, so both
        // values must change together.
        root.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(57)))

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), 0, dp(16), dp(10))
        }
        // A missing options list gives an empty menu with only the header.
        requireArguments().getStringArrayList("options").orEmpty().forEachIndexed { index, option ->
            content.addView(UiStyles.createLabel(context, option, 14f).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(14), dp(10), dp(14), dp(10))
                minHeight = dp(50)
                background = UiStyles.createRoundedBackground(context, Color.WHITE, 10f)
                setOnClickListener {
                    parentFragmentManager.setFragmentResult(
                        requireArguments().getString("request")!!,
                        Bundle().apply {
                            putInt("index", index)
                            putString("value", option)
                            // The token is returned unchanged so the receiver can match the result
                            // to the request it sent.
                            putString("token", requireArguments().getString("token"))
                        }
                    )
                    dismiss()
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(7)
            })
        }
        val scrollView = ScrollView(context).apply {
            isFillViewport = false
            addView(content)
        }
        root.addView(scrollView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.setContentView(root)
        dialog.setOnShowListener {
            UiStyles.styleSystemBars(dialog.window, requireActivity().window)
            val maxHeight = UiStyles.getUsableHeight(requireActivity(), 0.58f)
            // Measures at full screen width, with the cap as an AT_MOST height, to find how tall
            // the content wants to be.
            root.measure(
                View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            )
            // Limit the option list so the sheet stays below the maximum height
            if (root.measuredHeight >= maxHeight) {
                // If the cap comes out at 580 px and 57dp is 114 px, the list gets 466 px and
                // scrolls; shorter content keeps WRAP_CONTENT.
                scrollView.layoutParams = scrollView.layoutParams.apply {
                    height = maxHeight - dp(57)
                }
            }
        }
        // Pads the bottom by the system bar inset so the last rows sit above the navigation bar;
        // the insets are passed on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val systemBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            view.setPadding(0, 0, 0, systemBottom)
            insets
        }
        return dialog
    }
}
