/*
 * Builds a code-only page that shows the stored no-ad benefit, lists support plans from the
 * payment server and starts payment for a chosen one. onCreate renders the benefit and queries
 * plans. onResume shows any pending payment result once and refreshes the benefit from the server.
 * Server prices are paired with this version's SupportDeveloperPlan entries, and each pair becomes
 * a button that starts payment. Coordinator callbacks are marshalled through runOnUiThread, and
 * most of them check isDestroyed before touching views. onDestroy cancels the payment tied to this
 * activity.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.dpToPx
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.utils.AnalyticsTracker
import com.braviro.photo.watermark_camera.utils.SupportBenefitFormatter
import com.braviro.photo.watermark_camera.utils.SupportBenefitManager
import com.braviro.photo.watermark_camera.utils.SupportBenefitRefresher
import com.braviro.photo.watermark_camera.utils.SupportDeveloperPlan
import com.braviro.photo.watermark_camera.utils.SupportPaymentCoordinator
import com.braviro.photo.watermark_camera.utils.SupportPaymentProgress
import com.braviro.photo.watermark_camera.utils.SupportPlanPrice
import com.braviro.photo.watermark_camera.utils.ToastHelper

/**
 * 支持开发者页：当前免广告权益、服务端的支持档位，以及通过微信支付发起支持。
 * Plans come from the payment server and are kept only when they match this version's
 * SupportDeveloperPlan; the benefit is only ever shown, never granted here.
 */
class SupportDeveloperActivity : BaseActivity() {
    /**
     * Assigned in onCreate before renderBenefit and loadPlans first read them.
     */
    private lateinit var benefitText: TextView
    private lateinit var statusText: TextView
    private lateinit var planList: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = dpToPx(16, this)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        root.addView(TextView(this).apply {
            text = "支持开发者"
            textSize = 18f
            gravity = Gravity.CENTER
        })
        // Children are added in creation order: title, benefit, plan list, status, back button.
        benefitText = TextView(this).also(root::addView)
        planList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }.also(root::addView)
        statusText = TextView(this).also(root::addView)
        root.addView(Button(this).apply {
            text = "返回"
            setOnClickListener { finish() }
        })
        setContentView(root)
        AnalyticsTracker.trackDevLandingExposure(this)
        renderBenefit()
        loadPlans()
    }

    override fun onResume() {
        super.onResume()
        // The result WeChat reported is shown once; the benefit itself comes only from the server.
        SupportPaymentCoordinator.consumeLastPaymentResult()?.let { ToastHelper.showCenterToast(this, it) }
        // The callback may arrive off the main thread and after the page has closed, hence the hop
        // and the isDestroyed check.
        SupportBenefitManager.refreshBenefitState(this) { runOnUiThread { if (!isDestroyed) renderBenefit() } }
    }

    override fun onDestroy() {
        // Detaches the payment flow started with this activity before it is destroyed.
        SupportPaymentCoordinator.cancelPaymentFor(this)
        super.onDestroy()
    }

    private fun renderBenefit() {
        val benefit = SupportBenefitManager.loadBenefit()
        val now = System.currentTimeMillis()
        // The stored benefit counts only if it is active at the current time; otherwise a "not
        // enabled" text is shown.
        benefitText.text = if (SupportBenefitFormatter.isBenefitActive(benefit, now)) {
            SupportBenefitFormatter.describeBenefit(benefit, now)
        } else {
            "当前未开通免广告"
        }
    }

    private fun loadPlans() {
        statusText.text = "正在加载支持方式"
        SupportPaymentCoordinator.querySkuPlans(
            onResult = { plans -> runOnUiThread { if (!isDestroyed) showPlans(plans) } },
            onFailure = { message -> runOnUiThread { if (!isDestroyed) statusText.text = message } }
        )
    }

    private fun showPlans(prices: List<SupportPlanPrice>) {
        planList.removeAllViews()
        // Server SKUs without a matching plan are dropped, and plans without a server price never
        // appear. The order follows the server list.
        val plans = prices.mapNotNull { price -> SupportDeveloperPlan.entries.find { it.sku == price.sku }?.let { it to price } }
        statusText.text = if (plans.isEmpty()) "暂无可用的支持方式" else ""
        // The yearly plan is compared with twelve monthly ones.
        val monthly = plans.find { !it.first.permanent && it.first.durationDays == 30 }?.second?.priceFen
        plans.forEach { (plan, price) ->
            val title = SavingUtils.normalizeTitle(if (plan.permanent) "永久" else "${plan.durationDays} 天")
            // Only the 360-day plan gets a saving line, and only if buildComparison returns one.
            val comparison = if (!plan.permanent && plan.durationDays == 360) {
                SavingUtils.buildComparison(monthly, price.priceFen)
            } else {
                null
            }
            planList.addView(Button(this).apply {
                text = buildString {
                    // The price goes through formatAmount as a Long number of fen.
                    append(title).append("  ¥").append(SavingUtils.formatAmount(price.priceFen.toLong()))
                    comparison?.let { append("\n比按月支持省 ¥").append(it.saving).append("（").append(it.percent).append("%）") }
                }
                // The plan title is passed on so analytics records which button was tapped.
                setOnClickListener { startPayment(plan, title) }
            })
        }
    }

    private fun startPayment(plan: SupportDeveloperPlan, title: String) {
        AnalyticsTracker.trackPayClickLanding(this, title)
        SupportPaymentCoordinator.startWechatPay(
            activity = this,
            plan = plan,
            onFailure = { message -> runOnUiThread { statusText.text = message; ToastHelper.showCenterToast(this, message) } },
            onStarted = { runOnUiThread { statusText.text = "已打开微信支付" } },
            onProgress = { progress -> runOnUiThread { statusText.text = progressText(progress) } },
            onConfirmed = {
                runOnUiThread {
                    // Re-reads the stored benefit for this page, then tells other listeners it
                    // changed.
                    renderBenefit()
                    SupportBenefitRefresher.notifyListeners()
                }
            }
        )
    }

    /**
     * The when covers every SupportPaymentProgress value, so no else branch is needed.
     */
    private fun progressText(progress: SupportPaymentProgress): String = when (progress) {
        SupportPaymentProgress.CHECKING_PREVIOUS -> "正在确认上一笔支付"
        SupportPaymentProgress.CREATING_ORDER -> "正在创建订单"
        SupportPaymentProgress.CLOSING_PREVIOUS -> "正在关闭上一笔订单"
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SupportDeveloperActivity::class.java)
            // Starting an activity from a non-Activity context on Android requires a new task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Alias of start, so either name opens the page.
         */
        fun launch(context: Context) = start(context)
    }
}
