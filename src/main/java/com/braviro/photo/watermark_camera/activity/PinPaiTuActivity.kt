/*
 * Edits the brand picture for one watermark template. It loads an image file into a preview and
 * lets the user set its scale, alignment and rounded corners, strip its plain background, and
 * place it either following the watermark or at a free or corner position on a canvas shaped like
 * the photo. Starting values come from the launching intent or, after recreation, from the saved
 * bundle, and onSaveInstanceState writes the same keys back. Style and placement changes are
 * posted on EventBus as a BrandImageStyleEvent once committed (seek bar release, drag end, button
 * or switch tap), while a new or processed image is posted as a PictureChangedEvent. Picking an
 * image goes through the album launcher and CropActivity, whose result returns via
 * onActivityResult into loadImage.
 */
package com.braviro.photo.watermark_camera.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import androidx.activity.result.ActivityResult

import androidx.activity.result.contract.ActivityResultContracts

import com.bumptech.glide.Glide
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.BrandBackgroundManager
import com.braviro.photo.watermark_camera.utils.BrandImageAlignment
import com.braviro.photo.watermark_camera.utils.BrandPlacement
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.ZoomConverter

import app.binding.BrandPictureBinding
import app.style.UiStyles
import app.ui.DensityUtils
import app.ui.StatusBarHelper
import app.watermark.view.IndependentBrandLayer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import event.BrandImageStyleEvent
import event.PictureChangedEvent

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.util.UUID

class PinPaiTuActivity : BaseActivity() {
    private lateinit var binding: BrandPictureBinding
    /**
     * Set by openAlbumFromPinPai when changeBackground had no source file; after the crop result
     * arrives, onActivityResult runs changeBackground(true) once and clears it. It is kept in the
     * saved bundle so the request survives recreation.
     */
    private var removeBackgroundAfterSelection: Boolean = false
    /**
     * True only while loadImage sets the background switch itself, so the switch listener does not
     * treat that as a user toggle and start changeBackground.
     */
    private var syncingBackground: Boolean = false
    /**
     * A blank key makes notifyBrandImageStyleChanged post nothing and makes the watermark info
     * lookup in updatePositionPreview use the blank key.
     */
    private var templateKey: String = ""
    private var currentScale: Float = 1f
    private var currentAlignment: BrandImageAlignment = BrandImageAlignment.LEFT
    private var currentRounded: Boolean = false
    private var placement: BrandPlacement = BrandPlacement()
    /**
     * Empty when no image is loaded. changeBackground compares it after its background work to
     * drop results for an image that is no longer shown.
     */
    private var currentPath: String = ""
    private var positionPreview: FrameLayout? = null
    /**
     * Cached on the first successful lookup in updatePositionPreview; until then each call retries
     * the lookup.
     */
    private var positionInfo: BaseWatermarkInfo? = null
    /**
     * Snapshot taken at ACTION_DOWN, restored on ACTION_CANCEL and saved by onSaveInstanceState in
     * place of a half-finished drag; null when no drag is in progress.
     */
    private var placementBeforeDrag: BrandPlacement? = null
    /**
     * Filled by installPositionControls; it stays empty if that method returns early, and
     * updatePositionPreview then has no buttons to restyle.
     */
    private val cornerButtons = mutableListOf<Pair<String, TextView>>()

    private fun dp(value: Int): Int = UiStyles.dpToPx(this, value)

    /**
     * Renders the style preview from the shared fields. The view itself never scales above 1; a
     * scale above 1 is shown by shrinking the padding instead. Example with a 15dp base padding:
     * scale 1.0 gives 15dp padding, 1.5 gives 7.5dp, 2.0 gives none, and 0.8 keeps 15dp padding
     * but scales the view to 0.8.
     */
    private fun applyBrandImageStylePreview() {
        updatePositionPreview()
        val scale = currentScale.coerceAtMost(1f)
        val basePadding = DensityUtils.dpToPx(15, this)
        val maxExtraOutsetPx = ((2f - currentScale.coerceIn(1f, 2f)) * basePadding).toInt()
        binding.imageView.setPadding(
            maxExtraOutsetPx,
            maxExtraOutsetPx,
            maxExtraOutsetPx,
            maxExtraOutsetPx,
        )
        binding.imageView.scaleX = scale
        binding.imageView.scaleY = scale

        // The pivot is taken from the frame's layout params, so LEFT keeps the left edge fixed
        // while shrinking, CENTER shrinks toward the middle and RIGHT toward the right edge.
        val frameWidth = binding.previewFrame.layoutParams.width.toFloat()
        val pivotX = when (currentAlignment) {
            BrandImageAlignment.LEFT -> 0f
            BrandImageAlignment.CENTER -> frameWidth / 2f
            BrandImageAlignment.RIGHT -> frameWidth
        }
        binding.imageView.pivotX = pivotX
        binding.imageView.pivotY = binding.previewFrame.layoutParams.height / 2f
        // Shown as a whole percent, so 1.25 reads 125%.
        binding.brandScaleValueText.text = "${(currentScale * 100).toInt()}%"
        binding.imageView.setRadius(if (currentRounded) {
            DensityUtils.dpToPx(8, this).toFloat()
        } else {
            0f
        })

        // All three alignment buttons are restyled on each call so only the current one stays
        // highlighted.
        listOf(
            BrandImageAlignment.LEFT to binding.alignLeftText,
            BrandImageAlignment.CENTER to binding.alignCenterText,
            BrandImageAlignment.RIGHT to binding.alignRightText,
        ).forEach { (alignment, view) ->
            val selected = alignment == currentAlignment
            view.background = UiStyles.createSelectableBackground(
                context = this,
                fillColor = if (selected) 0xFFF2F4FF.toInt() else 0xFFF5F5F5.toInt(),
                radiusDp = 9f,
                strokeColor = if (selected) 0xFF1C43F8.toInt() else null,
            )
            view.setTextColor(if (selected) 0xFF1C43F8.toInt() else 0xFF666666.toInt())
        }
    }

    /**
     * With no readable source file, the preview is cleared and the album is opened with the flag
     * set, so the removal resumes after cropping. Otherwise the export runs on the IO dispatcher
     * into a uniquely named staged file, and the staged file is then committed.
     */
    private fun changeBackground(removeBackground: Boolean) {
        val source = File(currentPath)
        if (!source.isFile) {
            loadImage(null)
            openAlbumFromPinPai(removeBackground)
            return
        }

        // Disabled to block a second toggle while the export runs; loadImage enables it again.
        binding.brandBackgroundSwitch.isEnabled = false
        lifecycleScope.launch {
            val appContext = applicationContext
            // The photo file is used only to find the directory that holds the .pending work
            // folder.
            val photoFile = Config.createPingPaiPhotoFile(appContext, isSessionScopedEditing())
            val workingDirectory = File(photoFile.parentFile, ".pending")
            // The random name keeps overlapping runs from writing to the same staged file.
            val pendingTarget = File(workingDirectory, UUID.randomUUID().toString())
            try {
                // False when the work folder cannot be created or the export reports failure.
                val exported = withContext(Dispatchers.IO) {
                    (workingDirectory.isDirectory || workingDirectory.mkdirs()) &&
                        BrandBackgroundManager.instance.exportToFile(
                            context = applicationContext,
                            file = source,
                            removeBackground = removeBackground,
                            staged = pendingTarget,
                        )
                }
                // Drops the result if the screen is closing or another image was loaded meanwhile.
                // In that second case the loadImage call that changed the path has already
                // re-enabled the switch.
                if (isFinishing || currentPath != source.absolutePath) {
                    return@launch
                }

                val output = if (exported) {
                    // The source file is passed only when removing the background; restoring
                    // passes null.
                    BrandBackgroundManager.instance.commitStagedFile(
                        applicationContext,
                        pendingTarget,
                        if (removeBackground) source else null,
                    )
                } else {
                    null
                }
                // A null output, from a failed export or commit, shows the toast and reloads the
                // source, which also resets the switch from findBackgroundSource.
                if (output == null) {
                    ToastHelper.showCenterToast(
                        this@PinPaiTuActivity,
                        "未找到可分离的底色，请选择背景较单一的品牌图",
                    )
                }
                loadImage(output ?: source)
                output?.let { EventBus.getDefault().post(PictureChangedEvent(it.absolutePath)) }
            } finally {
                // Runs on every exit, including the early return and exceptions, so no staged file
                // is left in the work folder.
                pendingTarget.delete()
            }
        }
    }

    /**
     * Builds the position panel in code and appends it to the first child of the first ScrollView
     * in the layout. It returns silently if there is no such ScrollView or its child is not a
     * LinearLayout, leaving positionPreview null.
     */
    private fun installPositionControls() {
        val scrollView = findScrollView(binding.root) ?: return
        val root = scrollView.getChildAt(0) as? LinearLayout ?: return
        val panel = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = UiStyles.createRoundedBackground(context, Color.WHITE, 18f)
        }
        root.addView(
            panel,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                topMargin = dp(16)
                leftMargin = dp(16)
                rightMargin = dp(16)
            },
        )

        val header = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(14), 0, dp(14), 0)
        }
        panel.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(55)))
        header.addView(
            UiStyles.createLabel(this, "位置模式"),
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
        )
        val modeSlot = FrameLayout(this)
        header.addView(modeSlot, LinearLayout.LayoutParams(dp(208), dp(35)))

        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(12), 0, dp(12), dp(12))
        }
        panel.addView(content)
        // This flag only chooses the hint text.
        val hiddenStartup = intent.getBooleanExtra("brandHidden", false)
        content.addView(
            UiStyles.createHintLabel(
                this,
                if (hiddenStartup) "品牌图已隐藏，可预设显示后的位置。" else "图片单独放到照片角落，不移动水印。",
                10f,
                0xFF78808F.toInt(),
            ),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(30)),
        )
        // The aspect extra is width over height. Example with 0.75: the target width is 220dp ×
        // 0.75 = 165dp and the height 165 / 0.75 = 220dp. A narrower parent lowers the width and
        // the height follows; zero, negative or non-finite values fall back to 0.75.
        positionPreview = object : FrameLayout(this) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val available = MeasureSpec.getSize(widthMeasureSpec)
                // Canvas keeps the photo's aspect ratio, falling back to 3:4
                val previewAspect = intent.getFloatExtra("canvasAspect", 3f / 4f).let {
                    if (it.isFinite() && it > 0f) it else 3f / 4f
                }
                val target = (dp(220) * previewAspect).toInt()
                val width = minOf(available, target).coerceAtLeast(1)
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((width / previewAspect).toInt().coerceAtLeast(1), MeasureSpec.EXACTLY),
                )
            }
        }.apply {
            background = UiStyles.createRoundedBackground(context, 0xFFE3E7ED.toInt(), 10f)
            clipToOutline = true
            clipChildren = true
            contentDescription = "品牌图片独立位置画布"
            positionPreview = this
            content.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_HORIZONTAL })
        }

        // The optional photo behind the canvas is decoded at most 1024 px on each side and fills
        // the canvas with FIT_CENTER.
        intent.getStringExtra("previewPath")?.takeIf { it.isNotBlank() }?.let { previewPath ->
            val preview = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
            positionPreview?.addView(preview, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            Glide.with(this).load(previewPath).override(1024, 1024).into(preview)
        }
        // Each down, move and up switches to a free anchor at the touch point, as a fraction of
        // the canvas. A touch at x = 50 on a 200 px wide canvas gives centerX 0.25, and points
        // outside are clamped to 0..1. Only ACTION_UP posts the change.
        positionPreview?.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP,
                -> {
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        placementBeforeDrag = placement.copy()
                    }
                    // Keeps the enclosing ScrollView from taking over the drag as a scroll.
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    placement.anchor = "free"
                    placement.centerX = (event.x / view.width.coerceAtLeast(1)).coerceIn(0f, 1f)
                    placement.centerY = (event.y / view.height.coerceAtLeast(1)).coerceIn(0f, 1f)
                    updatePositionPreview()
                    if (event.actionMasked == MotionEvent.ACTION_UP) {
                        notifyBrandImageStyleChanged()
                        placementBeforeDrag = null
                        view.parent.requestDisallowInterceptTouchEvent(false)
                    }
                    true
                }
                // A cancelled gesture puts back the pre-drag placement and posts nothing.
                MotionEvent.ACTION_CANCEL -> {
                    placementBeforeDrag?.let { placement = it }
                    placementBeforeDrag = null
                    updatePositionPreview()
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    true
                }
                else -> false
            }
        }

        val presetRow = LinearLayout(this)
        content.addView(presetRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(49)).apply { topMargin = dp(12) })
        // Each preset only sets the anchor name; centerX and centerY from earlier drags are left
        // unchanged.
        listOf(
            "topLeft" to "左上角",
            "topRight" to "右上角",
            "bottomLeft" to "左下角",
            "bottomRight" to "右下角",
        ).forEachIndexed { index, (anchor, label) ->
            val button = UiStyles.createLabel(this, label, 12f).apply {
                gravity = Gravity.CENTER
                setOnClickListener {
                    placement.anchor = anchor
                    updatePositionPreview()
                    notifyBrandImageStyleChanged()
                }
            }
            presetRow.addView(
                button,
                LinearLayout.LayoutParams(0, dp(44), 1f).apply {
                    // Gaps go after the first three buttons only, so the four equal-weight buttons
                    // fill the row.
                    if (index < 3) rightMargin = dp(6)
                },
            )
            cornerButtons += anchor to button
        }

        val hint = UiStyles.createHintLabel(
            this,
            "调整即时保存。跟随水印时使用上方居左 / 居中 / 居右。",
            11f,
            0xFF78808F.toInt(),
        ).apply {
            isSingleLine = false
            setLineSpacing(dp(3).toFloat(), 1f)
        }
        // The hint is added to the scroll content rather than to the panel, so it stays visible
        // while the independent controls are hidden.
        root.addView(
            hint,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = dp(18)
                rightMargin = dp(18)
                topMargin = dp(16)
                bottomMargin = dp(16)
            },
        )
        // The canvas and presets are shown only in independent mode.
        content.visibility = if (placement.mode == "independent") View.VISIBLE else View.GONE
        // The option group is rebuilt on every mode change so its selected value matches
        // placement.mode; the callback calls renderMode again for that.
        fun renderMode() {
            modeSlot.removeAllViews()
            modeSlot.addView(
                UiStyles.createOptionGroup(
                    this@PinPaiTuActivity,
                    listOf(
                        "follow" to "跟随水印",
                        "independent" to "独立放置",
                    ),
                    placement.mode,
                ) { mode ->
                    placement.mode = mode
                    content.visibility = if (mode == "independent") View.VISIBLE else View.GONE
                    renderMode()
                    updatePositionPreview()
                    notifyBrandImageStyleChanged()
                },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
        }
        renderMode()
        updatePositionPreview()
    }

    /**
     * Depth-first search that returns the first ScrollView, including the starting view itself.
     */
    private fun findScrollView(view: View): ScrollView? {
        if (view is ScrollView) return view
        if (view !is ViewGroup) return null
        for (index in 0 until view.childCount) {
            findScrollView(view.getChildAt(index))?.let { return it }
        }
        return null
    }

    private fun isSessionScopedEditing(): Boolean =
        intent.getBooleanExtra(EXTRA_SESSION_SCOPED, false)

    /**
     * Posts a copy of placement because drags keep changing the same object and would otherwise
     * alter an event already sent.
     */
    private fun notifyBrandImageStyleChanged() {
        if (templateKey.isBlank()) return
        EventBus.getDefault().post(
            BrandImageStyleEvent(
                templateKey = templateKey,
                scale = currentScale,
                alignment = currentAlignment.storageValue,
                rounded = currentRounded,
                placement = placement.copy(),
            ),
        )
    }

    /**
     * Repeat taps on the current alignment return early, so no duplicate event is posted.
     */
    private fun selectAlignment(alignment: BrandImageAlignment) {
        if (currentAlignment == alignment) return
        currentAlignment = alignment
        applyBrandImageStylePreview()
        notifyBrandImageStyleChanged()
    }

    /**
     * The initial progress is set before the listener is attached, and the listener ignores
     * changes not made by the user anyway. Scale updates the preview live but is posted only when
     * the thumb is released.
     */
    private fun setupBrandImageStyleControls() {
        binding.brandScaleSeekBar.progress = ZoomConverter.scaleToProgress(currentScale)
        binding.roundCornerSwitch.isChecked = currentRounded
        applyBrandImageStylePreview()

        binding.brandScaleSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                currentScale = ZoomConverter.progressToScale(progress)
                applyBrandImageStylePreview()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                notifyBrandImageStyleChanged()
            }
        })
        binding.alignLeftText.setOnClickListener { selectAlignment(BrandImageAlignment.LEFT) }
        binding.alignCenterText.setOnClickListener { selectAlignment(BrandImageAlignment.CENTER) }
        binding.alignRightText.setOnClickListener { selectAlignment(BrandImageAlignment.RIGHT) }
        binding.roundCornerSwitch.setOnCheckedChangeListener { _, isChecked ->
            currentRounded = isChecked
            applyBrandImageStylePreview()
            notifyBrandImageStyleChanged()
        }
    }

    /**
     * Restyles the corner buttons, then builds a picture item from the current path, scale, corner
     * setting and a copy of placement. It stores that item as pinPaiTu on the cached watermark
     * info and hands the info to IndependentBrandLayer to redraw. The method stops after the
     * button restyle when there is no canvas or the template info cannot be found.
     */
    private fun updatePositionPreview() {
        cornerButtons.forEach { (anchor, button) ->
            val selected = placement.anchor == anchor
            button.background = UiStyles.createRoundedBackground(
                this,
                if (selected) 0xFFEEF1FF.toInt() else 0xFFF4F4F4.toInt(),
                8f,
            )
            button.setTextColor(if (selected) 0xFF1C43F8.toInt() else 0xFF777777.toInt())
            button.isSelected = selected
        }
        val preview = positionPreview ?: return
        val info = positionInfo
            ?: WatermarkKeyConfig.getWatermarkInfo(templateKey)?.also { positionInfo = it }
            ?: return
        val config = WatermarkItemInfo(
            value = currentPath,
            watermarkType = WatermarkType.Picture,
        ).apply {
            brandPlacement = placement.copy()
            brandImageScale = currentScale
            brandImageRounded = currentRounded
        }
        info.pinPaiTu = config
        IndependentBrandLayer.updateBrandLayer(preview, info)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no saved bundle the comparison gives false.
        removeBackgroundAfterSelection = savedInstanceState?.getBoolean(
            "removeBackgroundAfterSelection",
        ) == true
        StatusBarHelper.setupPageStatusBar(this)
        binding = BrandPictureBinding.inflate(layoutInflater)
        setContentView(binding.root)

        templateKey = intent.getStringExtra(EXTRA_TEMPLATE_KEY).orEmpty()
        // Saved state takes priority over the intent, and the scale is clamped by ZoomConverter
        // either way.
        currentScale = ZoomConverter.clampScale(
            savedInstanceState?.getFloat(EXTRA_SCALE)
                ?: intent.getFloatExtra(EXTRA_SCALE, 1f),
        )
        // fromStorageValue receives null when neither source holds an alignment.
        currentAlignment = BrandImageAlignment.fromStorageValue(
            savedInstanceState?.getString(EXTRA_ALIGNMENT)
                ?: intent.getStringExtra(EXTRA_ALIGNMENT),
        )
        currentRounded = savedInstanceState?.getBoolean(EXTRA_ROUNDED)
            ?: intent.getBooleanExtra(EXTRA_ROUNDED, false)
        // The result is copied so edits never change the deserialized object; a missing value or
        // one of another type gives a default BrandPlacement.
        val initialPlacement = (savedInstanceState?.getSerializable("placement") ?: intent.getSerializableExtra("placement")) as? BrandPlacement
        placement = initialPlacement?.copy() ?: BrandPlacement()

        binding.closeLayout.setOnClickListener { finish() }

        binding.brandBackgroundSwitch.setOnCheckedChangeListener { _, checked ->
            if (syncingBackground) return@setOnCheckedChangeListener
            changeBackground(checked)
        }
        binding.changePic.setOnClickListener { openAlbumFromPinPai() }
        binding.closeLayout.setOnClickListener { finish() }
        UiStyles.styleSlider(binding.brandScaleSeekBar)
        // Both control builders run before loadImage, so the preview refresh inside loadImage
        // finds the canvas and corner buttons already in place.
        setupBrandImageStyleControls()
        installPositionControls()

        // The saved path wins over the intent's; a missing or empty path shows the empty state.
        val savedPath = savedInstanceState?.getString("path")
            ?: intent.getStringExtra("path")
        if (!savedPath.isNullOrEmpty()) {
            loadImage(File(savedPath))
        } else {
            loadImage(null)
        }
    }

    /**
     * 异常终止应用时，保存当前的状态数据
     * 我们在onCreate方法里面去获取保存的数据
     * @param outState
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putFloat(EXTRA_SCALE, currentScale)
        outState.putString(EXTRA_ALIGNMENT, currentAlignment.storageValue)
        outState.putBoolean(EXTRA_ROUNDED, currentRounded)
        // During a drag the pre-drag snapshot is saved, the same placement a cancel would restore.
        outState.putSerializable("placement", (placementBeforeDrag ?: placement).copy())
        outState.putBoolean("removeBackgroundAfterSelection", removeBackgroundAfterSelection)
        outState.putString("path", currentPath)
        super.onSaveInstanceState(outState)
    }


    //加载图片
    fun loadImage(file: File?) {
        // The switch is set checked when findBackgroundSource returns a value for the file, with
        // syncingBackground raised so the listener does not react.
        syncingBackground = true
        binding.brandBackgroundSwitch.isEnabled = true
        binding.brandBackgroundSwitch.isChecked =
            file?.let { BrandBackgroundManager.instance.findBackgroundSource(this, it) } != null
        syncingBackground = false
        // The path is stored even for a file that does not exist, while the view below shows the
        // empty layout.
        currentPath = file?.absolutePath.orEmpty()
        updatePositionPreview()
        if (file != null && file.exists()) {
            binding.emptyLayout.visibility = View.GONE
            Glide.with(this)
                .load(file)
                .override(1024, 1024)
                .into(binding.imageView)
        } else {
            Glide.with(this).clear(binding.imageView)
            binding.emptyLayout.visibility = View.VISIBLE
        }
    }

    /**
     * 从相册选图后进入裁剪页面
     */
    val openAlbumLauncherFromPinPai = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val selectedImagePath = result.data?.getStringExtra(
                "selected_image_path"
            )
            if (selectedImagePath.isNullOrBlank()) {
                val selectedImageUri = result.data?.data
                if (selectedImageUri != null) {
                    CropActivity.start(this, selectedImageUri, isSessionScopedEditing())
                }
            } else {
                val selectedImageUri = result.data?.data
                if (selectedImageUri != null) {
                    CropActivity.start(this, selectedImageUri, isSessionScopedEditing())
                } else {
                    ToastHelper.showCenterToast(this, "图片不存在")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The crop output path is preferred. Otherwise the latest watermark file is used, but in
        // session-scoped editing the fallback is null and the preview is cleared.
        if (requestCode == CropActivity.getRequestCode() && resultCode == RESULT_OK) {
            val file = data?.getStringExtra("crop_output_path")?.let(::File)
                ?: Config.findLatestWatermarkFile(this).let { if (isSessionScopedEditing()) null else it }
            loadImage(file)
            if (file != null && file.exists() && !TextUtils.isEmpty(file.absolutePath)) {
                EventBus.getDefault().post(PictureChangedEvent(file.absolutePath))
                // The pending background removal runs only for an existing file and is cleared
                // first, so it runs once.
                if (removeBackgroundAfterSelection) {
                    removeBackgroundAfterSelection = false
                    changeBackground(true)
                }
            }
        }

    }

    /**
     * The flag is stored before launching so the later crop result knows whether to remove the
     * background.
     */
    fun openAlbumFromPinPai(removeBackgroundAfterSelection: Boolean = false) {
        this.removeBackgroundAfterSelection = removeBackgroundAfterSelection
        openAlbumLauncherFromPinPai.launch(
           LocalAlbumActivity.createPickImageIntent(this)
        )
    }

    companion object {
        private const val EXTRA_TEMPLATE_KEY = "brand_image_template_key"
        private const val EXTRA_SESSION_SCOPED = "brand_image_session_scoped"
        private const val EXTRA_SCALE = "brand_image_scale"
        private const val EXTRA_ALIGNMENT = "brand_image_alignment"
        private const val EXTRA_ROUNDED = "brand_image_rounded"

        /**
         * The extra keys match the ones onCreate reads. Scale, alignment, corner setting,
         * placement and path are used only when no saved bundle overrides them.
         */
        fun start(
            context: Context,
            path: String,
            sessionScoped: Boolean,
            templateKey: String,
            scale: Float,
            alignment: String,
            rounded: Boolean,
            placement: BrandPlacement?,
            canvasAspect: Float,
            previewPath: String?,
            brandHidden: Boolean,
        ) {
            context.startActivity(Intent(context, PinPaiTuActivity::class.java).apply {
                putExtra("path", path)
                putExtra(EXTRA_SESSION_SCOPED, sessionScoped)
                putExtra(EXTRA_TEMPLATE_KEY, templateKey)
                putExtra(EXTRA_SCALE, scale)
                putExtra(EXTRA_ALIGNMENT, alignment)
                putExtra(EXTRA_ROUNDED, rounded)
                putExtra("placement", placement)
                putExtra("canvasAspect", canvasAspect)
                putExtra("previewPath", previewPath)
                putExtra("brandHidden", brandHidden)
            })
        }
    }

}
