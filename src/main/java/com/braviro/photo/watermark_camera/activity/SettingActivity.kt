/*
 * Settings screen that mirrors stored preferences into switches and labels, and writes switch
 * changes back to MMKV as soon as they happen. onCreate inflates the layout and wires the click
 * targets, most of which open other settings pages or web pages. onResume rereads the watermark
 * direction and calls initView, so values changed on those pages show on return. The
 * support-developer entry's visibility comes from SupportStateManager. It is refreshed by a
 * listener that lives between onResume and onPause and by a ready callback, both posted to the
 * view and dropped unless the activity is resumed. Its exposure event is tracked at most once per
 * resume.
 */
package com.braviro.photo.watermark_camera.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import app.binding.SettingBinding
import app.resources.StringRes
import app.ui.StatusBarHelper
import com.braviro.photo.watermark_camera.attribution.Attribution
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.MarketReviewDialog
import com.braviro.photo.watermark_camera.utils.AndroidUtils
import com.braviro.photo.watermark_camera.utils.AnalyticsTracker
import com.braviro.photo.watermark_camera.utils.AppMarketHelper
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.ImageSizeUtils
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.RecordModeStore
import com.braviro.photo.watermark_camera.utils.StandardSizes
import com.braviro.photo.watermark_camera.utils.SupportStateManager
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import com.braviro.photo.watermark_camera.video.HdrPathDiagnostics

class SettingActivity : BaseActivity() {
    companion object {
        fun launch(cxt: Context) {
            val intent = Intent(cxt, SettingActivity::class.java)
            cxt.startActivity(intent)
        }
    }

    private lateinit var binding: SettingBinding
    /**
     * Set once the support entry's exposure has been tracked, and cleared in onResume so each
     * resume can report it again once.
     */
    private var supportEntryExposureReported = false
    /**
     * Registered in onResume and removed in onPause. The isInitialized check covers a call before
     * onCreate has inflated the layout. Posting defers the update to the view's message queue, and
     * the state checks drop it if the screen is finishing or no longer resumed by then.
     */
    private val supportEntryEligibilityListener: () -> Unit =
        {
            if (::binding.isInitialized) {
                binding.root.post {
                    if (isFinishing || isDestroyed) return@post
                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@post
                    updateSupportDeveloperEntryVisibility()
                }
            }
        }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Default index is 1 when nothing is stored. The index is passed with the list size
        // through ImageSizeUtils.normalizeOrientation before it picks an entry. For an entry 4000
        // wide and 3000 high, the label reads the description, then 4000*3000, two spaces, then
        // the size.
        val defSizeIndex = MmkvStore.mmkv.decodeInt("defaultSizeIndex", 1)
        val supportedSizes = StandardSizes.getStandardSizes(null, 0, 0)
        // An empty list leaves the label's previous text in place.
        if (supportedSizes.isNotEmpty()) {
            val valid = ImageSizeUtils.normalizeOrientation(defSizeIndex, supportedSizes.size)
            val size = supportedSizes[valid]
            binding.tvSize.text = size.let {
                "${it.description} ${it.width}*${it.height}  ${it.size}"
            }
        }
        // 初始化相机声音状态
        binding.cameraSound.isChecked = MmkvStore.mmkv.decodeBool("cameraSound", false)
        // 初始化无水印状态
        binding.saveNoWatermark.isChecked = MmkvStore.mmkv.decodeBool("saveNoWatermark", false)
        binding.saveNoWatermarkVideo.isChecked = MmkvStore.mmkv.decodeBool("saveNoWatermarkVideo", false)
        // The default record mode shows the 720p label; any other mode shows the 1080p one.
        binding.tvVideoSize.setText(
            if (RecordModeStore.isDefaultMode()) StringRes.p_720 else StringRes.p_1080)

        // The entry is set from the current state here and again when SupportStateManager reports
        // ready. Because initView runs on every resume, each resume hands runWhenSupportReady
        // another callback.
        updateSupportDeveloperEntryVisibility()
        SupportStateManager.runWhenSupportReady(this) {
            binding.root.post {
                if (isFinishing || isDestroyed) return@post
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@post
                updateSupportDeveloperEntryVisibility()
            }
        }
        updateGoodFeedbackLayout(binding)
    }


    // 显示好评弹窗
    private fun showMarketReviewDialog(packageName: String) {
        // Both buttons hand off to AppMarketHelper: feedback goes to openFeedback, and good review
        // goes to launchMarket with the detected store package.
        MarketReviewDialog(
            this,
            onFeedback = { AppMarketHelper.openFeedback(this) },
            onGoodReview = { AppMarketHelper.launchMarket(this, packageName) },
        ).show()
    }

    // 检测并更新好评反馈布局
    private fun updateGoodFeedbackLayout(binding: SettingBinding) {
        // 检测第三方应用商店
        val appMarket = AppMarketHelper.findInstalledMarket(this)
        // The review row is shown only when an installed store app is found. The feedback row then
        // gets a 0dp bottom margin, and 16dp otherwise.
        val hasInstalledMarket = appMarket != null
        binding.goodFeedbackLayout.visibility =
            if (hasInstalledMarket) View.VISIBLE else View.GONE

        // 调整feedbackLayout的bottomMargin
        val params = binding.feedbackLayout.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.bottomMargin = AndroidUtils.dpToPx(this, if (hasInstalledMarket) 0f else 16f)
            // Assigning the params back makes the view request a new layout with the changed
            // margin.
            binding.feedbackLayout.layoutParams = params
        }
    }

    /**
     * Called on refresh and on click. The exposure event is tracked only for the first shown state
     * since the last onResume.
     */
    private fun updateSupportDeveloperEntryVisibility() {
        val shouldShow = SupportStateManager.shouldShowSupportPrompt()
        binding.llSupportDeveloper.visibility = if (shouldShow) View.VISIBLE else View.GONE
        if (shouldShow && !supportEntryExposureReported) {
            supportEntryExposureReported = true
            AnalyticsTracker.trackDevEntryExposure(this, "设置页")
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume, so eligibility updates are not
     * applied while the screen is paused.
     */
    override fun onPause() {
        SupportStateManager.unregisterUpdateListener(supportEntryEligibilityListener)
        super.onPause()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置统一的界面状态栏样式
        StatusBarHelper.setupPageStatusBar(this)
        binding = SettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The HDR diagnostic row follows HdrPathDiagnostics.enabled as read once at creation.
        binding.hdrDiagnosticEntry.apply {
            visibility = if (HdrPathDiagnostics.enabled) View.VISIBLE else View.GONE
            setOnClickListener {
                startActivity(Intent(this@SettingActivity, HdrDiagnosticActivity::class.java))
            }
        }

        binding.closeLayout.setOnClickListener { finish() }

        binding.llPhotoResolution.setOnClickListener {
            // 拍照分辨率
            SizeSettingActivity.launch(this)
        }
        binding.llRecommendToFriend.setOnClickListener {
            AppMarketHelper.promptReview(this)
        }
        binding.llSupportDeveloper.setOnClickListener {
            // Eligibility is checked again at click time. If it has lapsed, the row is hidden and
            // neither the click event nor the navigation happens.
            if (!SupportStateManager.shouldShowSupportPrompt()) {
                updateSupportDeveloperEntryVisibility()
                return@setOnClickListener
            }
            AnalyticsTracker.trackDevEntryClick(this, "设置页")
            SupportDeveloperActivity.launch(this)
        }

        // 相机声音开关监听
        binding.cameraSound.setOnCheckedChangeListener { _, isChecked ->
            MmkvStore.mmkv.encode("cameraSound", isChecked)
        }

        // 保存无水印图片开关监听
        binding.saveNoWatermark.setOnCheckedChangeListener { _, isChecked ->
            MmkvStore.mmkv.encode("saveNoWatermark", isChecked)
        }

        // 保存无水印视频开关监听
        binding.saveNoWatermarkVideo.setOnCheckedChangeListener { _, isChecked ->
            MmkvStore.mmkv.encode("saveNoWatermarkVideo", isChecked)
        }

        // 个性化推荐信息是否允许获取
        if (Attribution.isConfigured()) {
            // This row appears only when attribution is configured; otherwise it keeps its layout
            // visibility.
            val choice = binding.attributionChoice
            choice.isVisible = true
            choice.isChecked = Attribution.hasConsent(choice.context)
            choice.setOnClickListener {
                // isChecked is read as the state the user just chose. Turning it off revokes
                // consent at once. Turning it on is undone until the user accepts the privacy
                // notice, so Cancel or dismissing the dialog leaves both the box and consent off.
                if (!choice.isChecked) {
                    Attribution.setConsent(choice.context, false)
                } else {
                    choice.isChecked = false
                    AlertDialog
                        .Builder(this)
                        .setMessage(Attribution.privacyNotice())
                        .setNegativeButton("取消", null)
                        .setPositiveButton("允许") { _, _ ->
                            Attribution.setConsent(choice.context, true)
                            // The box is checked only after consent has been saved.
                            choice.isChecked = true
                        }.show()
                }
            }
        }

        // OAID 联调测试
        if (Attribution.isStageXiaomi()) {
            // Test row for fetching the OAID, shown only in the stage that Attribution reports.
            val oaidTest = binding.attributionTestOaid
            oaidTest.isVisible = true
            oaidTest.setOnClickListener {
                Attribution.fetchOaid(oaidTest.context) {
                    // The result arrives through a callback. The dialog is shown only if the
                    // screen is still resumed, and a null result shows the fallback message
                    // instead.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                        AlertDialog.Builder(this)
                            .setTitle("小米联调 OAID")
                            .setMessage(it ?: "未获有效 OAID，请核对应用和系统授权。")
                            .setPositiveButton("关闭", null)
                            .show()
                }
            }
        }

        // Each legal or help row opens WebViewActivity with its own title and one of the Config
        // URLs.
        binding.policyLayout.setOnClickListener {
            // 隐私政策
            WebViewActivity.start(this, "隐私政策", Config.manualUrl)
        }
        binding.serviceLayout.setOnClickListener {
            // 服务协议
            WebViewActivity.start(this, "服务协议", Config.guideUrl)
        }

        binding.personalInfoLayout.setOnClickListener {
            // 个人信息清单
            WebViewActivity.start(this, "个人信息清单", Config.faqUrl)
        }

        binding.feedbackLayout.setOnClickListener {
            // 反馈及吐槽
            WebViewActivity.start(this, "反馈及吐槽", Config.feedbackUrl)
        }

        // 好评布局点击事件 - 直接使用检测到的应用商店
        binding.goodFeedbackLayout.setOnClickListener {
            // The store is looked up again at click time, so if no store app is found then, no
            // dialog appears.
            val appMarket = AppMarketHelper.findInstalledMarket(this)
            if (appMarket != null) {
                showMarketReviewDialog(appMarket)
            }
        }

        binding.shareLayout.setOnClickListener {
            WebViewActivity.start(this, "第三方共享清单", Config.privacyUrl)
        }

        binding.watermarkDirection.setOnClickListener {
            startActivity(Intent(this, WatermarkDirectionActivity::class.java))
        }

        binding.llOfficialWatermark.setOnClickListener {
            WatermarkLogoActivity.start(this)
        }

        binding.llSavePath.setOnClickListener {
            SavePathSettingActivity.start(this)
        }

        binding.llPhotoKeepSetting.setOnClickListener {
            PhotoKeepSettingActivity.start(this)
        }

        binding.llVideoResolution.setOnClickListener {
            VideoSizeSettingActivity.start(this)
        }

        // The version label is set once here and is not refreshed on resume.
        binding.tvVersion.text = "V${AndroidUtils.getAppVersionName(this)}"
    }

    /**
     * The direction label is reread on every resume, so a value saved while another page was open
     * shows here.
     */
    override fun onResume() {
        super.onResume()
        // If the direction was never saved, null is passed to fromName unchanged.
        binding.watermarkDirectionValue.text = WatermarkPositionPolicy.Direction
            .fromName(MmkvStore.mmkv.decodeString("captureWatermarkDirection", null)).label
        // Reset before registering so the first shown state in this resume is tracked again.
        supportEntryExposureReported = false
        SupportStateManager.registerUpdateListener(supportEntryEligibilityListener)
        // 从设置页面返回时重新初始化视图，以确保分辨率显示正确
        initView()
    }
}
