/*
 * Binds the watermark settings dialog: a LinearLayout root holding 39 child views, among them
 * section and row layouts, seek bars for size, width and background alpha, two SwitchButton
 * toggles and many TextViews. inflate creates the tree from the dialog layout and passes it to
 * bind, which looks up every child by id in one fixed order. Only if all are found does bind cast
 * the root and call the constructor with the views in matching order. Otherwise it throws
 * NullPointerException naming the first id that came back null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braviro.photo.watermark_camera.view.switchbutton.SwitchButton;

import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * Every field is final and set once in the constructor, so a binding stays tied to the view tree
 * it was bound from; binding a new tree means calling bind or inflate again.
 */
public final class WatermarkSettingDialogBinding implements ViewBinding {
    public final LinearLayout root;

    /**
     * The plain View fields (this divider, authenticityDividerTop and mainColorSwatch) take the
     * lookup result without a cast, so any widget class at those ids is accepted.
     */
    @NonNull
    public final View authenticityDividerBottom;

    @NonNull
    public final View authenticityDividerTop;

    /**
     * Found under id authenticitySection, which is separate from authenticityLayout; that field
     * comes from llAuthenticity.
     */
    @NonNull
    public final LinearLayout authenticitySection;

    /**
     * Like the two other seek bars, this one is only referenced here: the binding sets no range or
     * listener and does not tie it to backgroundAlphaValue.
     */
    @NonNull
    public final SeekBar backgroundAlphaSeekBar;

    @NonNull
    public final FrameLayout closeLayout;

    /**
     * Found under id editMainColor and typed TextView, as resetMainColor is.
     */
    @NonNull
    public final TextView editMainColor;

    /**
     * Found under id ivAuthenticityArrow.
     */
    @NonNull
    public final ImageView authenticityArrowImage;

    /**
     * This field and the eight LinearLayout fields after it come from the ll-prefixed ids of
     * matching names, for example llAddCustom here and llWatermarkWidth for watermarkWidthLayout.
     */
    @NonNull
    public final LinearLayout addCustomLayout;

    @NonNull
    public final LinearLayout authenticityLayout;

    @NonNull
    public final LinearLayout backgroundAlphaLayout;

    @NonNull
    public final LinearLayout colorListLayout;

    /**
     * Found under llContent, whereas the sign and ShiGong bindings look up an id named
     * contentLayout.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout customContentLayout;

    @NonNull
    public final LinearLayout textColorLayout;

    @NonNull
    public final LinearLayout watermarkSizeLayout;

    @NonNull
    public final LinearLayout watermarkWidthLayout;

    /**
     * Found under id locationQrRow; the binding keeps this row and switchLocationQr as separate
     * references and links neither.
     */
    @NonNull
    public final LinearLayout locationQrRow;

    @NonNull
    public final TextView mainColorLabel;

    /**
     * Found under id mainColorRow; like mainColorLabel and mainColorSwatch, its id matches the
     * field name.
     */
    @NonNull
    public final LinearLayout mainColorRow;

    @NonNull
    public final View mainColorSwatch;

    /**
     * Found under id pickMainColor.
     */
    @NonNull
    public final LinearLayout pickMainColorLayout;

    @NonNull
    public final TextView resetMainColor;

    /**
     * Found under id scroll_view, the only snake_case id this bind uses.
     */
    @NonNull
    public final ScrollView scrollView;

    /**
     * SwitchButton is not an android.widget class, and a view of any other class at
     * switchAuthenticity or switchLocationQr makes bind throw ClassCastException.
     */
    @NonNull
    public final SwitchButton switchAuthenticity;

    @NonNull
    public final SwitchButton switchLocationQr;

    /**
     * This field and the TextView fields after it, through watermarkWidthValue, come from
     * tv-prefixed ids, for example tvAuthenticityName here and tvOrder for orderText.
     */
    @NonNull
    public final TextView authenticityNameText;

    @NonNull
    public final TextView authenticityText;

    @NonNull
    public final TextView backgroundAlphaLabel;

    @NonNull
    public final TextView backgroundAlphaValue;

    @NonNull
    public final TextView orderText;

    @NonNull
    public final TextView textColorDetailText;

    @NonNull
    public final TextView textColorHintText;

    @NonNull
    public final TextView textStyleText;

    @NonNull
    public final TextView watermarkSizeLabel;

    @NonNull
    public final TextView watermarkSizeValue;

    @NonNull
    public final TextView watermarkWidthLabel;

    @NonNull
    public final TextView watermarkWidthValue;

    /**
     * The size and width seek bars are declared last, apart from their label and value TextViews;
     * nothing in this class links a bar to its text.
     */
    @NonNull
    public final SeekBar watermarkSizeSeekBar;

    @NonNull
    public final SeekBar watermarkWidthSeekBar;

    /**
     * Takes the root and 39 children positionally, and bind passes them in exactly this order.
     * Neighbouring parameters often share a type (15 TextViews and 13 LinearLayouts besides root),
     * so swapping two of the same type still compiles but leaves fields bound to the wrong views.
     */
    public WatermarkSettingDialogBinding(@NonNull LinearLayout root,
            @NonNull View authenticityDividerBottom,
            @NonNull View authenticityDividerTop,
            @NonNull LinearLayout authenticitySection,
            @NonNull SeekBar backgroundAlphaSeekBar,
            @NonNull FrameLayout closeLayout,
            @NonNull TextView editMainColor,
            @NonNull ImageView authenticityArrowImage,
            @NonNull LinearLayout addCustomLayout,
            @NonNull LinearLayout authenticityLayout,
            @NonNull LinearLayout backgroundAlphaLayout,
            @NonNull LinearLayout colorListLayout,
            @NonNull LinearLayout contentLayout,
            @NonNull LinearLayout customContentLayout,
            @NonNull LinearLayout textColorLayout,
            @NonNull LinearLayout watermarkSizeLayout,
            @NonNull LinearLayout watermarkWidthLayout,
            @NonNull LinearLayout locationQrRow,
            @NonNull TextView mainColorLabel,
            @NonNull LinearLayout mainColorRow,
            @NonNull View mainColorSwatch,
            @NonNull LinearLayout pickMainColorLayout,
            @NonNull TextView resetMainColor,
            @NonNull ScrollView scrollView,
            @NonNull SwitchButton switchAuthenticity,
            @NonNull SwitchButton switchLocationQr,
            @NonNull TextView authenticityNameText,
            @NonNull TextView authenticityText,
            @NonNull TextView backgroundAlphaLabel,
            @NonNull TextView backgroundAlphaValue,
            @NonNull TextView orderText,
            @NonNull TextView textColorDetailText,
            @NonNull TextView textColorHintText,
            @NonNull TextView textStyleText,
            @NonNull TextView watermarkSizeLabel,
            @NonNull TextView watermarkSizeValue,
            @NonNull TextView watermarkWidthLabel,
            @NonNull TextView watermarkWidthValue,
            @NonNull SeekBar watermarkSizeSeekBar,
            @NonNull SeekBar watermarkWidthSeekBar) {
        // Only stores references; no view is measured, styled or given a listener here.
        this.root = root;
        this.authenticityDividerBottom = authenticityDividerBottom;
        this.authenticityDividerTop = authenticityDividerTop;
        this.authenticitySection = authenticitySection;
        this.backgroundAlphaSeekBar = backgroundAlphaSeekBar;
        this.closeLayout = closeLayout;
        this.editMainColor = editMainColor;
        this.authenticityArrowImage = authenticityArrowImage;
        this.addCustomLayout = addCustomLayout;
        this.authenticityLayout = authenticityLayout;
        this.backgroundAlphaLayout = backgroundAlphaLayout;
        this.colorListLayout = colorListLayout;
        this.contentLayout = contentLayout;
        this.customContentLayout = customContentLayout;
        this.textColorLayout = textColorLayout;
        this.watermarkSizeLayout = watermarkSizeLayout;
        this.watermarkWidthLayout = watermarkWidthLayout;
        this.locationQrRow = locationQrRow;
        this.mainColorLabel = mainColorLabel;
        this.mainColorRow = mainColorRow;
        this.mainColorSwatch = mainColorSwatch;
        this.pickMainColorLayout = pickMainColorLayout;
        this.resetMainColor = resetMainColor;
        this.scrollView = scrollView;
        this.switchAuthenticity = switchAuthenticity;
        this.switchLocationQr = switchLocationQr;
        this.authenticityNameText = authenticityNameText;
        this.authenticityText = authenticityText;
        this.backgroundAlphaLabel = backgroundAlphaLabel;
        this.backgroundAlphaValue = backgroundAlphaValue;
        this.orderText = orderText;
        this.textColorDetailText = textColorDetailText;
        this.textColorHintText = textColorHintText;
        this.textStyleText = textStyleText;
        this.watermarkSizeLabel = watermarkSizeLabel;
        this.watermarkSizeValue = watermarkSizeValue;
        this.watermarkWidthLabel = watermarkWidthLabel;
        this.watermarkWidthValue = watermarkWidthValue;
        this.watermarkSizeSeekBar = watermarkSizeSeekBar;
        this.watermarkWidthSeekBar = watermarkWidthSeekBar;
    }

    /**
     * The covariant return narrows ViewBinding's View to the LinearLayout this binding was built
     * on, so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Unlike the review dialog binding there is no overload without a parent here; callers pass
     * null and false to inflate the dialog detached.
     */
    @NonNull
    public static WatermarkSettingDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The dialog root is inflated with attach set to false, so parent only supplies layout
        // params. The explicit addView below attaches it when asked and needs a non-null parent in
        // that case.
        View root = inflater.inflate(LayoutRes.dialog_fragment_watermark_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so if a child is missing the exception is thrown after the
        // root has already been added to parent.
        return bind(root);
    }

    @NonNull
    public static WatermarkSettingDialogBinding bind(@NonNull View root) {
        // Holds the id currently being looked up; after any break it still names the view that
        // came back null, which the message below reports.
        int id;
        // On the first missing child view, id holds its resource id for the error message.
        missingId: {
            // Lookup order decides which id the error names when several are missing. For example,
            // with llContent and tvOrder both absent, the break happens at llContent and tvOrder
            // is never checked.
            id = ViewIds.authenticityDividerBottom;
            // findChildViewById searches the views under root rather than root itself, so the
            // root's own id cannot satisfy any of these lookups.
            View authenticityDividerBottom = ViewBindings.findChildViewById(root, id);
            if (authenticityDividerBottom == null) {
                break missingId;
            }

            id = ViewIds.authenticityDividerTop;
            View authenticityDividerTop = ViewBindings.findChildViewById(root, id);
            if (authenticityDividerTop == null) {
                break missingId;
            }

            id = ViewIds.authenticitySection;
            LinearLayout authenticitySection = ViewBindings.findChildViewById(root, id);
            if (authenticitySection == null) {
                break missingId;
            }

            // Seek bars are cast at assignment like the other typed views, so a ProgressBar that
            // is not a SeekBar at this id would throw ClassCastException.
            id = ViewIds.backgroundAlphaSeekBar;
            SeekBar backgroundAlphaSeekBar = ViewBindings.findChildViewById(root, id);
            if (backgroundAlphaSeekBar == null) {
                break missingId;
            }

            id = ViewIds.closeLayout;
            FrameLayout closeLayout = ViewBindings.findChildViewById(root, id);
            if (closeLayout == null) {
                break missingId;
            }

            id = ViewIds.editMainColor;
            TextView editMainColor = ViewBindings.findChildViewById(root, id);
            if (editMainColor == null) {
                break missingId;
            }

            // The generic lookup is cast to ImageView at this assignment, so a view of another
            // class at ivAuthenticityArrow throws ClassCastException rather than breaking.
            id = ViewIds.ivAuthenticityArrow;
            ImageView authenticityArrowImage = ViewBindings.findChildViewById(root, id);
            if (authenticityArrowImage == null) {
                break missingId;
            }

            id = ViewIds.llAddCustom;
            LinearLayout addCustomLayout = ViewBindings.findChildViewById(root, id);
            if (addCustomLayout == null) {
                break missingId;
            }

            id = ViewIds.llAuthenticity;
            LinearLayout authenticityLayout = ViewBindings.findChildViewById(root, id);
            if (authenticityLayout == null) {
                break missingId;
            }

            // Each step follows the same pattern: set id, look up, break on null. Adding a view
            // means adding a step here, a field, a constructor parameter and an argument at the
            // matching position.
            id = ViewIds.llBackgroundAlpha;
            LinearLayout backgroundAlphaLayout = ViewBindings.findChildViewById(root, id);
            if (backgroundAlphaLayout == null) {
                break missingId;
            }

            id = ViewIds.llColorList;
            LinearLayout colorListLayout = ViewBindings.findChildViewById(root, id);
            if (colorListLayout == null) {
                break missingId;
            }

            id = ViewIds.llContent;
            LinearLayout contentLayout = ViewBindings.findChildViewById(root, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.llCustomContent;
            LinearLayout customContentLayout = ViewBindings.findChildViewById(root, id);
            if (customContentLayout == null) {
                break missingId;
            }

            id = ViewIds.llTextColor;
            LinearLayout textColorLayout = ViewBindings.findChildViewById(root, id);
            if (textColorLayout == null) {
                break missingId;
            }

            // llWatermarkSize and llWatermarkWidth back the two layout rows, while the seek bars
            // come from watermarkSizeSeekBar and watermarkWidthSeekBar at the end of the sequence.
            id = ViewIds.llWatermarkSize;
            LinearLayout watermarkSizeLayout = ViewBindings.findChildViewById(root, id);
            if (watermarkSizeLayout == null) {
                break missingId;
            }

            id = ViewIds.llWatermarkWidth;
            LinearLayout watermarkWidthLayout = ViewBindings.findChildViewById(root, id);
            if (watermarkWidthLayout == null) {
                break missingId;
            }

            id = ViewIds.locationQrRow;
            LinearLayout locationQrRow = ViewBindings.findChildViewById(root, id);
            if (locationQrRow == null) {
                break missingId;
            }

            id = ViewIds.mainColorLabel;
            TextView mainColorLabel = ViewBindings.findChildViewById(root, id);
            if (mainColorLabel == null) {
                break missingId;
            }

            id = ViewIds.mainColorRow;
            LinearLayout mainColorRow = ViewBindings.findChildViewById(root, id);
            if (mainColorRow == null) {
                break missingId;
            }

            id = ViewIds.mainColorSwatch;
            View mainColorSwatch = ViewBindings.findChildViewById(root, id);
            if (mainColorSwatch == null) {
                break missingId;
            }

            id = ViewIds.pickMainColor;
            LinearLayout pickMainColorLayout = ViewBindings.findChildViewById(root, id);
            if (pickMainColorLayout == null) {
                break missingId;
            }

            id = ViewIds.resetMainColor;
            TextView resetMainColor = ViewBindings.findChildViewById(root, id);
            if (resetMainColor == null) {
                break missingId;
            }

            id = ViewIds.scroll_view;
            ScrollView scrollView = ViewBindings.findChildViewById(root, id);
            if (scrollView == null) {
                break missingId;
            }

            // Both switch lookups cast to SwitchButton on assignment, so the layout must place
            // that class at these ids.
            id = ViewIds.switchAuthenticity;
            SwitchButton switchAuthenticity = ViewBindings.findChildViewById(root, id);
            if (switchAuthenticity == null) {
                break missingId;
            }

            id = ViewIds.switchLocationQr;
            SwitchButton switchLocationQr = ViewBindings.findChildViewById(root, id);
            if (switchLocationQr == null) {
                break missingId;
            }

            id = ViewIds.tvAuthenticityName;
            TextView authenticityNameText = ViewBindings.findChildViewById(root, id);
            if (authenticityNameText == null) {
                break missingId;
            }

            id = ViewIds.tvAuthenticityText;
            TextView authenticityText = ViewBindings.findChildViewById(root, id);
            if (authenticityText == null) {
                break missingId;
            }

            id = ViewIds.tvBackgroundAlphaLabel;
            TextView backgroundAlphaLabel = ViewBindings.findChildViewById(root, id);
            if (backgroundAlphaLabel == null) {
                break missingId;
            }

            id = ViewIds.tvBackgroundAlphaValue;
            TextView backgroundAlphaValue = ViewBindings.findChildViewById(root, id);
            if (backgroundAlphaValue == null) {
                break missingId;
            }

            id = ViewIds.tvOrder;
            TextView orderText = ViewBindings.findChildViewById(root, id);
            if (orderText == null) {
                break missingId;
            }

            id = ViewIds.tvTextColorDetail;
            TextView textColorDetailText = ViewBindings.findChildViewById(root, id);
            if (textColorDetailText == null) {
                break missingId;
            }

            id = ViewIds.tvTextColorHint;
            TextView textColorHintText = ViewBindings.findChildViewById(root, id);
            if (textColorHintText == null) {
                break missingId;
            }

            id = ViewIds.tvTextStyle;
            TextView textStyleText = ViewBindings.findChildViewById(root, id);
            if (textStyleText == null) {
                break missingId;
            }

            // The label and value TextViews for size and width are four separate ids, and each
            // label is checked before its value.
            id = ViewIds.tvWatermarkSizeLabel;
            TextView watermarkSizeLabel = ViewBindings.findChildViewById(root, id);
            if (watermarkSizeLabel == null) {
                break missingId;
            }

            id = ViewIds.tvWatermarkSizeValue;
            TextView watermarkSizeValue = ViewBindings.findChildViewById(root, id);
            if (watermarkSizeValue == null) {
                break missingId;
            }

            id = ViewIds.tvWatermarkWidthLabel;
            TextView watermarkWidthLabel = ViewBindings.findChildViewById(root, id);
            if (watermarkWidthLabel == null) {
                break missingId;
            }

            id = ViewIds.tvWatermarkWidthValue;
            TextView watermarkWidthValue = ViewBindings.findChildViewById(root, id);
            if (watermarkWidthValue == null) {
                break missingId;
            }

            // These are the last two lookups; reaching the constructor call means every one of the
            // 39 ids resolved to a view of the expected type.
            id = ViewIds.watermarkSizeSeekBar;
            SeekBar watermarkSizeSeekBar = ViewBindings.findChildViewById(root, id);
            if (watermarkSizeSeekBar == null) {
                break missingId;
            }

            id = ViewIds.watermarkWidthSeekBar;
            SeekBar watermarkWidthSeekBar = ViewBindings.findChildViewById(root, id);
            if (watermarkWidthSeekBar == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only now, after all lookups pass, so a missing
            // child is reported before a wrong root type would be.
            return new WatermarkSettingDialogBinding((LinearLayout) root,
                    authenticityDividerBottom,
                    authenticityDividerTop,
                    authenticitySection,
                    backgroundAlphaSeekBar,
                    closeLayout,
                    editMainColor,
                    authenticityArrowImage,
                    addCustomLayout,
                    authenticityLayout,
                    backgroundAlphaLayout,
                    colorListLayout,
                    contentLayout,
                    customContentLayout,
                    textColorLayout,
                    watermarkSizeLayout,
                    watermarkWidthLayout,
                    locationQrRow,
                    mainColorLabel,
                    mainColorRow,
                    mainColorSwatch,
                    pickMainColorLayout,
                    resetMainColor,
                    scrollView,
                    switchAuthenticity,
                    switchLocationQr,
                    authenticityNameText,
                    authenticityText,
                    backgroundAlphaLabel,
                    backgroundAlphaValue,
                    orderText,
                    textColorDetailText,
                    textColorHintText,
                    textStyleText,
                    watermarkSizeLabel,
                    watermarkSizeValue,
                    watermarkWidthLabel,
                    watermarkWidthValue,
                    watermarkSizeSeekBar,
                    watermarkWidthSeekBar);
        }
        // getResourceName turns the int id into its package:type/name string, so the message shows
        // a readable id rather than a number.
        String missingId = root.getResources().getResourceName(id);
        // This is an unchecked NullPointerException, so callers of bind and inflate need no throws
        // clause; concat appends the resource name to the fixed prefix.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
