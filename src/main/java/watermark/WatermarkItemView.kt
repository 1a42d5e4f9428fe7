/*
 * Renders one watermark field as a settings row: a name label, a value text or picture preview, a
 * show/hide checkbox, an edit arrow and an optional reorder handle. bind must run first, because
 * it stores the item, fills the row and installs the click and toggle listeners; subclasses add
 * their own views through bindExtras. Toggling writes isShow into the shared item, may persist it
 * to MMKV, and republishes the view model's current info so observers redraw. Tapping the content
 * opens a picker activity or a dialog chosen by type, and that dialog's callback rewrites the row.
 * Clearing a picture blanks every picture item and republishes.
 */
package watermark

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import app.binding.WatermarkSettingItemBinding
import app.resources.DrawableRes
import app.resources.ViewIds
import app.watermark.item.WatermarkVisibilityPolicy
import com.bumptech.glide.Glide
import com.braviro.photo.watermark_camera.activity.BatchWatermarkActivity
import com.braviro.photo.watermark_camera.activity.PinPaiTuActivity
import com.braviro.photo.watermark_camera.activity.VideoWatermarkActivity
import com.braviro.photo.watermark_camera.fragment.DateTimeWheelDialogFragment
import com.braviro.photo.watermark_camera.fragment.EditWatermarkDialogFragment
import com.braviro.photo.watermark_camera.fragment.LocationDialogFragment
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.IndustryWatermark
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.DimenUtils
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderRule
import com.braviro.photo.watermark_camera.utils.WatermarkLocationPolicy
import com.braviro.photo.watermark_camera.utils.WatermarkVisibility
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import java.io.File

abstract class WatermarkItemView(
    context: Context,
    val watermarkViewmodel: WatermarkInfoViewModel,
    val fragmentManager: FragmentManager?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attach-to-parent true, so the layout becomes this FrameLayout's child at
     * construction, before bind runs.
     */
    var binding: WatermarkSettingItemBinding =
        WatermarkSettingItemBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Set only by bind; clearPicture and setPicture check isInitialized because they can run
     * earlier, while the other members assume bind has already run.
     */
    lateinit var waterMarkItemInfo: WatermarkItemInfo
    /**
     * Row position passed to the edit dialogs with the item; updateIndex replaces it without
     * rebinding.
     */
    var index = 0
    /**
     * Blocks a second launch of the picture page; set after launching and cleared only when the
     * window regains focus.
     */
    private var pickerOpened = false
    /** 开关切换后，若位置策略要求则回调。 */
    var onLocationFieldEnabled: (() -> Unit)? = null

    /**
     * Returns this for chaining. Text items prefer value, then editValue, then the local value
     * only when location is disabled, otherwise blank; Picture items go to the image preview;
     * every other type shows editValue when set, else value.
     */
    fun bind(title: String?, index: Int, info: WatermarkItemInfo): WatermarkItemView {
        this.waterMarkItemInfo = info
        this.index = index
        bindName(info)
        binding.tvValue.visibility = VISIBLE
        when {
            info.watermarkType == WatermarkType.Text -> {
                when {
                    !TextUtils.isEmpty(info.value) -> binding.tvValue.text = info.value
                    !TextUtils.isEmpty(info.editValue) -> binding.tvValue.text = info.editValue
                    !watermarkViewmodel.isLocationEnabled -> binding.tvValue.text = info.getLocalValue(title)
                    else -> binding.tvValue.text = ""
                }
            }
            info.watermarkType == WatermarkType.Picture -> setPicture(info.value)
            TextUtils.isEmpty(info.editValue) -> binding.tvValue.text = info.value
            else -> binding.tvValue.text = info.editValue
        }
        // For camera parameter strips the text is overwritten by refreshCameraParameter, which
        // shows a dash when both values are blank.
        if (title == "cameraParameterStrip") {
            refreshCameraParameter(info)
        }
        // The old listener is removed before isChecked is set, so rebinding a recycled row does
        // not persist, republish or toast on behalf of the previous item.
        binding.checkBox.setOnCheckedChangeListener(null)
        binding.checkBox.isChecked = info.isShow
        // The checkbox itself is disabled when canOff is false; checkBoxLayout clicks then show a
        // toast instead of toggling.
        binding.checkBox.isEnabled = info.canOff
        binding.ivArrow.visibility = if (!info.canEdit) INVISIBLE else View.VISIBLE
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            info.isShow = isChecked
            updateVisibility(info)
            if (watermarkViewmodel.shouldPersist()) {
                // The state is stored as the string "true" or "false" under the item's key for
                // this title.
                MmkvStore.mmkv.encode(
                    info.getMmkvCbKey(title),
                    isChecked.toString(),
                )
            }
            // Republishing the same info object lets observers redraw the preview with the changed
            // isShow.
            watermarkViewmodel.currentInfoData.value?.let { watermarkViewmodel.publishInfo(it) }
            if (WatermarkLocationPolicy.isLocationRestricted(info.watermarkType, isChecked)) {
                onLocationFieldEnabled?.invoke()
            }
            // Warns only when switching off leaves nothing to display, judged together with the
            // location flag.
            if (!isChecked && isWatermarkEmpty(watermarkViewmodel.currentInfoData.value)) {
                ToastHelper.showCenterToast(binding.root.context, "当前无水印信息展示")
            }
        }
        binding.checkBoxLayout.setOnClickListener {
            if (info.canOff) {
                binding.checkBox.isChecked = !binding.checkBox.isChecked
            } else {
                ToastHelper.showCenterToast(context, "此内容为该水印的必选项，不可关闭")
            }
        }
        binding.contentLayout.setOnClickListener {
            // Hidden fields cannot be edited, except pictures, which open even when switched off.
            if (info.canEdit && (info.isShow || info.watermarkType == WatermarkType.Picture)) {
                openEditor(title)
            }
        }
        binding.deleteImageLayout.setOnClickListener { clearPicture() }
        binding.tvValue.hint = if (info.canEdit) "点击输入内容" else ""
        // The subclass hook runs before updateVisibility, so the final arrow and image visibility
        // still follow isShow.
        bindExtras(binding, info)
        updateVisibility(info)
        return this
    }

    fun currentItemInfo(): WatermarkItemInfo = waterMarkItemInfo

    /**
     * Changes the position without rebinding; dialogs opened afterwards receive the new index.
     */
    fun updateIndex(index: Int) {
        this.index = index
    }

    fun bindName(info: WatermarkItemInfo) {
        // Non-custom pinPaiTu items show a fixed label instead of name, and two specific
        // non-custom labels are split onto two lines before their shared suffix.
        val displayName = if (!info.isCustom && info.optionId == "pinPaiTu") "品牌图" else info.name
        val visibleName = when {
            !info.isCustom && (displayName == "监理单位负责人" || displayName == "施工单位负责人") ->
                displayName.substringBefore("负责人") + "\n负责人"
            else -> displayName
        }
        // The width is measured for the longer of maxLength and the label; for example, maxLength
        // 6 with a 3-character label reserves 6 characters. Split labels reserve 4 characters.
        val effectiveMaxLength = if (visibleName == displayName) {
            maxOf(info.maxLength, displayName.length)
        } else {
            4
        }
        val nameWidth = DimenUtils.measureChineseTextWidth(binding.tvName, effectiveMaxLength) +
            DimenUtils.dpToPx(context, 5f)
        // The measured width plus 5dp is capped at a third of the screen; on a 1080px screen that
        // is at most 356px.
        val maxWidth = (resources.displayMetrics.widthPixels * 0.33f).toInt()
        binding.tvName.layoutParams = binding.tvName.layoutParams.apply {
            width = nameWidth.coerceAtMost(maxWidth)
        }
        binding.tvName.text = visibleName
        // Accessibility text keeps the unsplit label without the inserted line break.
        binding.tvName.contentDescription = displayName
    }

    /** 底图宽高比（按 EXIF 旋转后的宽/高）；视频优先用画布比例。 */
    fun getPreviewAspect(): Float {
        (context as? VideoWatermarkActivity)?.let { return it.brandCanvasAspect() }
        // Only the bounds are decoded, so no pixels are loaded; a missing or undecodable file
        // leaves non-positive sizes and falls through to the preview-based aspect.
        getSourceFilePath()?.let { path ->
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                val rotation = runCatching {
                    ExifInterface(path).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL,
                    )
                }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
                // EXIF orientations 5 to 8 include a 90-degree turn, so width and height swap: a
                // 4000x3000 image with orientation 6 gives 3000/4000 = 0.75. An unreadable EXIF
                // counts as normal.
                val sideTurned = rotation in 5..8
                return if (sideTurned) {
                    bounds.outHeight.toFloat() / bounds.outWidth
                } else {
                    bounds.outWidth.toFloat() / bounds.outHeight
                }
            }
        }
        // Without an image, the preview view's width/height is used, defaulting to 3/4; batch mode
        // inverts it, so a 1080x1440 preview gives 0.75, or about 1.33 in batch.
        val activity = context as? Activity ?: return 3f / 4f
        val preview = activity.findViewById<View>(ViewIds.previewView)
        var screenAspect = 3f / 4f
        if (preview != null && preview.width > 0 && preview.height > 0) {
            screenAspect = preview.width.toFloat() / preview.height
        }
        return if (watermarkViewmodel.isBatchMode) {
            1f / screenAspect
        } else {
            screenAspect
        }
    }

    /** 当前页面的底图路径（批量、视频页取画布路径，其余取 Intent 参数）。 */
    fun getSourceFilePath(): String? {
        // Returns null outside an Activity; for other activities originFilePath takes priority
        // over imagePath.
        val activity = context as? Activity ?: return null
        when (activity) {
            is BatchWatermarkActivity -> return activity.brandCanvasPhotoPath()
            is VideoWatermarkActivity -> return activity.brandCanvasVideoPath()
        }
        val origin = activity.intent.getStringExtra("originFilePath")
        return origin ?: activity.intent.getStringExtra("imagePath")
    }

    abstract fun bindExtras(binding: WatermarkSettingItemBinding, info: WatermarkItemInfo)

    open fun openEditor(title: String?) {
        // Without a fragment manager nothing opens, even the picture page, which does not use it.
        val manager = fragmentManager ?: return
        if (waterMarkItemInfo.watermarkType == WatermarkType.Picture) {
            if (!pickerOpened) {
                // Passes the item's current image and layout settings, the source aspect and path;
                // the final flag is true when the item is currently hidden.
                PinPaiTuActivity.start(
                    context,
                    waterMarkItemInfo.value,
                    watermarkViewmodel.isLocationEnabled,
                    title ?: "",
                    waterMarkItemInfo.brandImageScale,
                    waterMarkItemInfo.brandImageAlignment,
                    waterMarkItemInfo.brandImageRounded,
                    waterMarkItemInfo.brandPlacement,
                    getPreviewAspect(),
                    getSourceFilePath(),
                    !waterMarkItemInfo.isShow,
                )
                pickerOpened = true
            }
        } else {
            if (waterMarkItemInfo.watermarkType == WatermarkType.Location) {
                // Location items use their own dialog with no callback, so this row is not
                // refreshed from here.
                LocationDialogFragment.newInstance(false).showDialog(manager)
                return
            }
            // Runs when a dialog delivers an edited item: the name is rebound, then the text comes
            // from the camera parameter refresh, the formatted date-time, editValue or value, in
            // that order.
            val deliverCallback: (Int, WatermarkItemInfo) -> Unit = { _, item ->
                bindName(item)
                if (title == "cameraParameterStrip" &&
                    item.optionId in IndustryWatermark.cameraParameterIds
                ) {
                    refreshCameraParameter(item)
                } else if (item.watermarkType == WatermarkType.DateTime) {
                    binding.tvValue.text = DateFormatHelper.getDisplayValues(item).joined
                } else if (TextUtils.isEmpty(item.editValue)) {
                    binding.tvValue.text = item.value
                } else {
                    binding.tvValue.text = item.editValue
                }
            }
            // Items with optionId birthDate use the date wheel even when their type is not
            // DateTime.
            if (waterMarkItemInfo.watermarkType == WatermarkType.DateTime || waterMarkItemInfo.optionId == "birthDate") {
                DateTimeWheelDialogFragment.newInstance(
                    watermarkViewmodel,
                    index,
                    waterMarkItemInfo,
                    deliverCallback,
                ).showDialog(manager)
            } else {
                EditWatermarkDialogFragment.newInstance(
                    watermarkViewmodel,
                    index,
                    waterMarkItemInfo,
                    deliverCallback,
                ).showDialog(manager)
            }
        }
    }

    fun clearPicture() {
        if (!::waterMarkItemInfo.isInitialized || waterMarkItemInfo.watermarkType != WatermarkType.Picture) return
        val imagePath = waterMarkItemInfo.value
        // The file is deleted and dropped from Config.watermarkPhotoList only when location is
        // disabled and the path is non-blank; runCatching swallows any exception.
        if (!watermarkViewmodel.isLocationEnabled && !imagePath.isNullOrBlank()) {
            val imageFile = File(imagePath)
            // 会话目录下的图片不在此删除
            if (imageFile.parentFile?.name != "pinpai_session_pictures") {
                runCatching {
                    if (imageFile.exists()) imageFile.delete()
                    Config.watermarkPhotoList.removeAll { it.absolutePath == imageFile.absolutePath }
                }
            }
        }
        // Every Picture item in the current info is blanked as well, not just this one, before
        // republishing; setPicture then hides the preview and clears the image.
        waterMarkItemInfo.value = ""
        waterMarkItemInfo.editValue = ""
        watermarkViewmodel.setBrandImagePath("")
        watermarkViewmodel.currentInfoData.value?.let { info ->
            info.safeItemList().filter { it.watermarkType == WatermarkType.Picture }.forEach {
                it.value = ""
                it.editValue = ""
            }
            watermarkViewmodel.publishInfo(info)
        }
        setPicture("")
    }

    fun setPicture(path: String?) {
        // A blank path or one naming a nonexistent file becomes null, which hides both containers
        // and clears the image.
        val file = path.validFilePath()
        // Picture rows never show the value text.
        binding.tvValue.visibility = GONE
        binding.imageContainer.visibility = if (
            ::waterMarkItemInfo.isInitialized &&
            WatermarkVisibilityPolicy.isPictureWatermarkShown(
                enabled = waterMarkItemInfo.isShow,
                watermarkType = waterMarkItemInfo.watermarkType,
                picturePath = file,
            )
        ) {
            VISIBLE
        } else {
            GONE
        }
        binding.deleteImageLayout.visibility = if (
            ::waterMarkItemInfo.isInitialized &&
            WatermarkVisibilityPolicy.isWatermarkShown(
                enabled = waterMarkItemInfo.isShow,
                watermarkType = waterMarkItemInfo.watermarkType,
                picturePath = file,
            )
        ) {
            VISIBLE
        } else {
            GONE
        }
        if (file != null) {
            // Clearing stops a reused row from keeping the previous image.
            Glide.with(context).load(File(file)).into(binding.imageView)
        } else {
            Glide.with(context).clear(binding.imageView)
        }
    }

    fun refreshCameraParameter(item: WatermarkItemInfo) {
        // Acts only when the delivered item is this row's option and a camera parameter; a blank
        // editValue falls back to value, and both blank show a dash.
        if (item.optionId != waterMarkItemInfo.optionId ||
            item.optionId !in IndustryWatermark.cameraParameterIds
        ) {
            return
        }
        binding.tvValue.text = item.editValue.ifBlank { item.value }.ifBlank { "—" }
    }

    fun configureReorder(order: WatermarkItemOrderRule?, onStart: (WatermarkItemView) -> Boolean, crossGroup: Boolean = false) {
        // The old touch listener is removed first, so a row rebound as non-movable cannot start a
        // drag.
        binding.reorderHandle.setOnTouchListener(null)
        if (order == null || !order.movable) {
            binding.reorderHandle.visibility = GONE
            return
        }
        binding.reorderHandle.visibility = VISIBLE
        if (order.movable) {
            binding.ivReorder.setImageResource(DrawableRes.ic_watermark_reorder)
            binding.reorderHandle.isEnabled = true
            binding.reorderHandle.alpha = 1f
            binding.reorderHandle.contentDescription = if (crossGroup) {
                "按住拖动，可跨分区调整顺序"
            } else {
                "按住拖动，在所属分区内调整顺序"
            }
            // Only ACTION_DOWN reaches onStart, whose result decides whether the touch is
            // consumed; later events return false.
            binding.reorderHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    onStart(this)
                } else {
                    false
                }
            }
        }
    }

    /** 窗口重新获得焦点后允许再次打开品牌图页面。 */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            pickerOpened = false
        }
    }

    /**
     * Switched-off rows show the hidden marker and an INVISIBLE arrow, which keeps its layout
     * space; image and delete visibility use the same policies as setPicture but read the given
     * info.
     */
    fun updateVisibility(info: WatermarkItemInfo) {
        if (info.isShow) {
            binding.tvValueHide.visibility = GONE
            binding.ivArrow.visibility = if(info.canEdit) VISIBLE else INVISIBLE
        } else {
            binding.tvValueHide.visibility = VISIBLE
            binding.ivArrow.visibility = INVISIBLE
        }
        binding.imageContainer.visibility = if (WatermarkVisibilityPolicy.isPictureWatermarkShown(
                enabled = info.isShow,
                watermarkType = info.watermarkType,
                picturePath = info.value.validFilePath(),
            )
        ) VISIBLE else GONE
        binding.deleteImageLayout.visibility =
            if (WatermarkVisibilityPolicy.isWatermarkShown(info.isShow, info.watermarkType, info.value.validFilePath())) VISIBLE else GONE
    }

    /**
     * Returns the receiver only when it is non-blank and names an existing file, else null.
     */
    fun String?.validFilePath(): String? =
        takeIf { !it.isNullOrBlank() && File(it).exists() }

    /**
     * Passes this view model's location flag along with the info.
     */
    fun isWatermarkEmpty(info: BaseWatermarkInfo?): Boolean = WatermarkVisibility.isWatermarkEmpty(
        info,
        watermarkViewmodel.isLocationEnabled,
    )
}
