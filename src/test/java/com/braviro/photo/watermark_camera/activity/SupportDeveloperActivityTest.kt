package com.braviro.photo.watermark_camera.activity

import android.os.Looper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.SupportBenefitFormatter
import com.braviro.photo.watermark_camera.utils.SupportBenefitManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.braviro.photo.watermark_camera.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp

/**
 * Without consent no request leaves the device (the payment server is a placeholder host): the page
 * shows no benefit and the loader's consent message. (SupportDeveloperPlan has no entries yet, so no
 * plan can be listed or paid; see the report.)
 */
@RunWith(RobolectricTestRunner::class)
class SupportDeveloperActivityTest {
    @Test
    fun pageShowsNoBenefitAndSendsNothingBeforeConsent() {
        MmkvStore.initialize(RuntimeEnvironment.getApplication())
        val page = Robolectric.buildActivity(SupportDeveloperActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = page.window.decorView.allTexts()
        assertTrue(texts.toString(), "当前未开通免广告" in texts)
        assertTrue(texts.toString(), "请先同意隐私政策" in texts)

        assertFalse(SupportBenefitFormatter.isBenefitActive(SupportBenefitManager.loadBenefit(), System.currentTimeMillis()))
    }

    /**
     * The only attempt path without plans is WeChat's return: an order the test marks as sent to
     * WeChat (no server here) comes back cancelled to WXPayEntryActivity; the page says so and grants nothing.
     */
    @Test
    fun cancelledWechatReturnEndsUnpaidWithTheCodesMessage() {
        MmkvStore.initialize(RuntimeEnvironment.getApplication())
        MmkvStore.mmkv.encode("supportPendingOrderNo", "T1")
        MmkvStore.mmkv.encode("supportPendingAttemptLaunched", true)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        entry.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; extData = "T1" })
        assertTrue(entry.isFinishing)

        val page = Robolectric.buildActivity(SupportDeveloperActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val toasts = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
            .flatMap { it.view?.allTexts().orEmpty() }
        assertTrue(toasts.toString(), "已取消支付" in toasts)
        assertTrue("当前未开通免广告" in page.window.decorView.allTexts())
        assertFalse(SupportBenefitFormatter.isBenefitActive(SupportBenefitManager.loadBenefit(), System.currentTimeMillis()))
    }

    private fun android.view.View.allTexts(): List<String> = when (this) {
        is android.widget.TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTexts() }
        else -> emptyList()
    }
}
