/*
 * Holds typed references to the views of the text style dialog layout, so callers reach each
 * widget through a final field instead of repeated lookups. A caller either calls inflate, which
 * builds the layout and hands its root to bind, or passes an existing root straight to bind. bind
 * looks up the required child ids one by one in a fixed order. It stops at the first id it cannot
 * find and throws with that id's resource name. Otherwise it passes the root and every found view
 * to the constructor, which stores each in its field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

/** Standard ViewBinding for dialog_fragment_text_style.xml. */
public final class TextStyleDialogBinding implements ViewBinding {
    /**
     * Root of the layout. bind casts the passed root view to LinearLayout only after every child
     * lookup succeeds, so a root of another class fails there with a ClassCastException.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout allColorsLayout;

    /**
     * Looked up under ViewIds.back. Several field names in this class differ from their ids, so
     * check bind before renaming either one.
     */
    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final FrameLayout closeLayout;

    /**
     * Looked up under ViewIds.colorDetail.
     */
    @NonNull
    public final TextView colorDetailText;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Looked up under ViewIds.done.
     */
    @NonNull
    public final TextView doneText;

    @NonNull
    public final LinearLayout fieldColorCard;

    @NonNull
    public final ImageView fieldColorChevron;

    /**
     * Typed as a plain View, so only View methods, such as background or visibility changes, are
     * available without a cast.
     */
    @NonNull
    public final View fieldColorDot;

    @NonNull
    public final TextView fieldColorSubtitle;

    @NonNull
    public final LinearLayout fieldColorSummary;

    @NonNull
    public final TextView fieldColorTitle;

    @NonNull
    public final TextView fieldColorValue;

    @NonNull
    public final LinearLayout fieldColorsLayout;

    @NonNull
    public final LinearLayout fontCardLayout;

    @NonNull
    public final TextView fontRestoreHint;

    /**
     * Looked up under ViewIds.fontSize.
     */
    @NonNull
    public final SeekBar fontSizeBar;

    @NonNull
    public final TextView independentColorHint;

    @NonNull
    public final ImageView objectChevron;

    @NonNull
    public final TextView objectName;

    /**
     * Held as a TextView rather than a SwitchCompat like outlineSwitch, so no checked-state API is
     * available on it without a cast.
     */
    @NonNull
    public final TextView objectSwitch;

    /**
     * Looked up under ViewIds.outline.
     */
    @NonNull
    public final SwitchCompat outlineSwitch;

    @NonNull
    public final LinearLayout paletteLayout;

    @NonNull
    public final TextView restoreFontText;

    /**
     * Looked up under ViewIds.restoreTemplateStyle.
     */
    @NonNull
    public final TextView restoreTemplateText;

    /**
     * Looked up under ViewIds.scroll_view, which uses underscores unlike most other ids here.
     */
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final ImageButton sizeMinusButton;

    @NonNull
    public final ImageButton sizePlusButton;

    @NonNull
    public final TextView sizeValueText;

    @NonNull
    public final RelativeLayout styleFieldColorLayout;

    @NonNull
    public final RelativeLayout styleObjectLayout;

    /**
     * Looked up under ViewIds.weightOptions.
     */
    @NonNull
    public final FrameLayout weightOptionsLayout;

    /**
     * bind passes its arguments by position. Many parameters share a type, such as TextView or
     * LinearLayout, so swapping two of them here or in bind still compiles but wires the wrong
     * view to a field. Keep this order and the order of the call in bind identical.
     */
    public TextStyleDialogBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout allColorsLayout, @NonNull ImageButton backButton, @NonNull ImageView closeIcon, @NonNull FrameLayout closeLayout, @NonNull TextView colorDetailText, @NonNull LinearLayout contentLayout, @NonNull TextView doneText, @NonNull LinearLayout fieldColorCard, @NonNull ImageView fieldColorChevron, @NonNull View fieldColorDot, @NonNull TextView fieldColorSubtitle, @NonNull LinearLayout fieldColorSummary, @NonNull TextView fieldColorTitle, @NonNull TextView fieldColorValue, @NonNull LinearLayout fieldColorsLayout, @NonNull LinearLayout fontCardLayout, @NonNull TextView fontRestoreHint, @NonNull SeekBar fontSizeBar, @NonNull TextView independentColorHint, @NonNull ImageView objectChevron, @NonNull TextView objectName, @NonNull TextView objectSwitch, @NonNull SwitchCompat outlineSwitch, @NonNull LinearLayout paletteLayout, @NonNull TextView restoreFontText, @NonNull TextView restoreTemplateText, @NonNull ScrollView scrollView, @NonNull ImageButton sizeMinusButton, @NonNull ImageButton sizePlusButton, @NonNull TextView sizeValueText, @NonNull RelativeLayout styleFieldColorLayout, @NonNull RelativeLayout styleObjectLayout, @NonNull FrameLayout weightOptionsLayout) {
        this.rootLayout = rootLayout;
        this.allColorsLayout = allColorsLayout;
        this.backButton = backButton;
        this.closeIcon = closeIcon;
        this.closeLayout = closeLayout;
        this.colorDetailText = colorDetailText;
        this.contentLayout = contentLayout;
        this.doneText = doneText;
        this.fieldColorCard = fieldColorCard;
        this.fieldColorChevron = fieldColorChevron;
        this.fieldColorDot = fieldColorDot;
        this.fieldColorSubtitle = fieldColorSubtitle;
        this.fieldColorSummary = fieldColorSummary;
        this.fieldColorTitle = fieldColorTitle;
        this.fieldColorValue = fieldColorValue;
        this.fieldColorsLayout = fieldColorsLayout;
        this.fontCardLayout = fontCardLayout;
        this.fontRestoreHint = fontRestoreHint;
        this.fontSizeBar = fontSizeBar;
        this.independentColorHint = independentColorHint;
        this.objectChevron = objectChevron;
        this.objectName = objectName;
        this.objectSwitch = objectSwitch;
        this.outlineSwitch = outlineSwitch;
        this.paletteLayout = paletteLayout;
        this.restoreFontText = restoreFontText;
        this.restoreTemplateText = restoreTemplateText;
        this.scrollView = scrollView;
        this.sizeMinusButton = sizeMinusButton;
        this.sizePlusButton = sizePlusButton;
        this.sizeValueText = sizeValueText;
        this.styleFieldColorLayout = styleFieldColorLayout;
        this.styleObjectLayout = styleObjectLayout;
        this.weightOptionsLayout = weightOptionsLayout;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout, so callers get the root's real type
     * without casting.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * If attachToParent is true, parent must be non-null, because the method calls addView on it
     * directly and a null parent throws a NullPointerException.
     */
    @NonNull
    public static TextStyleDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params that fit it. With
        // attachToRoot false, inflate returns the layout's own root instead of the parent, and
        // that root is what bind needs.
        View root = inflater.inflate(LayoutRes.dialog_fragment_text_style, parent, false);
        // Attaching happens only after inflation, so the view added to parent is the same root
        // that bind receives.
        if (attachToParent) {
            parent.addView(root);
        }
        // Every required child is resolved before this returns, so a caller never gets a binding
        // with a missing view.
        return bind(root);
    }

    /**
     * Accepts the root of an already inflated dialog_fragment_text_style tree. The method either
     * returns a complete binding or throws. It does not return a partially filled one.
     */
    @NonNull
    public static TextStyleDialogBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break the failure code below knows
        // exactly which id was absent.
        int id;
        // Each failed lookup breaks out of this labeled block, which skips the return and falls
        // through to the error code after the block.
        missingId: {
            id = ViewIds.allColors;
            // findChildViewById searches the children of rootView and their descendants, not
            // rootView itself. Its generic return type is inferred from the variable, so a view of
            // the wrong class under this id fails with a ClassCastException rather than null.
            LinearLayout allColors = ViewBindings.findChildViewById(rootView, id);
            if (allColors == null) {
                break missingId;
            }
            id = ViewIds.back;
            ImageButton back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }
            id = ViewIds.closeIcon;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }
            id = ViewIds.closeLayout;
            FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
            if (closeLayout == null) {
                break missingId;
            }
            id = ViewIds.colorDetail;
            TextView colorDetail = ViewBindings.findChildViewById(rootView, id);
            if (colorDetail == null) {
                break missingId;
            }
            id = ViewIds.content;
            LinearLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }
            id = ViewIds.done;
            TextView done = ViewBindings.findChildViewById(rootView, id);
            if (done == null) {
                break missingId;
            }
            id = ViewIds.fieldColorCard;
            LinearLayout fieldColorCard = ViewBindings.findChildViewById(rootView, id);
            if (fieldColorCard == null) {
                break missingId;
            }
            id = ViewIds.fieldColorChevron;
            ImageView fieldColorChevron = ViewBindings.findChildViewById(rootView, id);
            if (fieldColorChevron == null) {
                break missingId;
            }
            id = ViewIds.fieldColorDot;
            View fieldColorDot = ViewBindings.findChildViewById(rootView, id);
            if (fieldColorDot == null) {
                break missingId;
            }
            id = ViewIds.fieldColorSubtitle;
            TextView fieldColorSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (fieldColorSubtitle == null) {
                break missingId;
            }
            id = ViewIds.fieldColorSummary;
            LinearLayout fieldColorSummary = ViewBindings.findChildViewById(rootView, id);
            if (fieldColorSummary == null) {
                break missingId;
            }
            id = ViewIds.fieldColorTitle;
            TextView fieldColorTitle = ViewBindings.findChildViewById(rootView, id);
            if (fieldColorTitle == null) {
                break missingId;
            }
            id = ViewIds.fieldColorValue;
            TextView fieldColorValue = ViewBindings.findChildViewById(rootView, id);
            if (fieldColorValue == null) {
                break missingId;
            }
            id = ViewIds.fieldColors;
            LinearLayout fieldColors = ViewBindings.findChildViewById(rootView, id);
            if (fieldColors == null) {
                break missingId;
            }
            id = ViewIds.fontCard;
            LinearLayout fontCard = ViewBindings.findChildViewById(rootView, id);
            if (fontCard == null) {
                break missingId;
            }
            id = ViewIds.fontRestoreHint;
            TextView fontRestoreHint = ViewBindings.findChildViewById(rootView, id);
            if (fontRestoreHint == null) {
                break missingId;
            }
            id = ViewIds.fontSize;
            SeekBar fontSize = ViewBindings.findChildViewById(rootView, id);
            if (fontSize == null) {
                break missingId;
            }
            id = ViewIds.independentColorHint;
            TextView independentColorHint = ViewBindings.findChildViewById(rootView, id);
            if (independentColorHint == null) {
                break missingId;
            }
            id = ViewIds.objectChevron;
            ImageView objectChevron = ViewBindings.findChildViewById(rootView, id);
            if (objectChevron == null) {
                break missingId;
            }
            id = ViewIds.objectName;
            TextView objectName = ViewBindings.findChildViewById(rootView, id);
            if (objectName == null) {
                break missingId;
            }
            id = ViewIds.objectSwitch;
            TextView objectSwitch = ViewBindings.findChildViewById(rootView, id);
            if (objectSwitch == null) {
                break missingId;
            }
            id = ViewIds.outline;
            SwitchCompat outline = ViewBindings.findChildViewById(rootView, id);
            if (outline == null) {
                break missingId;
            }
            id = ViewIds.palette;
            LinearLayout palette = ViewBindings.findChildViewById(rootView, id);
            if (palette == null) {
                break missingId;
            }
            id = ViewIds.restoreFont;
            TextView restoreFont = ViewBindings.findChildViewById(rootView, id);
            if (restoreFont == null) {
                break missingId;
            }
            id = ViewIds.restoreTemplateStyle;
            TextView restoreTemplateStyle = ViewBindings.findChildViewById(rootView, id);
            if (restoreTemplateStyle == null) {
                break missingId;
            }
            id = ViewIds.scroll_view;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }
            id = ViewIds.sizeMinus;
            ImageButton sizeMinus = ViewBindings.findChildViewById(rootView, id);
            if (sizeMinus == null) {
                break missingId;
            }
            id = ViewIds.sizePlus;
            ImageButton sizePlus = ViewBindings.findChildViewById(rootView, id);
            if (sizePlus == null) {
                break missingId;
            }
            id = ViewIds.sizeValue;
            TextView sizeValue = ViewBindings.findChildViewById(rootView, id);
            if (sizeValue == null) {
                break missingId;
            }
            id = ViewIds.styleFieldColor;
            RelativeLayout styleFieldColor = ViewBindings.findChildViewById(rootView, id);
            if (styleFieldColor == null) {
                break missingId;
            }
            id = ViewIds.styleObject;
            RelativeLayout styleObject = ViewBindings.findChildViewById(rootView, id);
            if (styleObject == null) {
                break missingId;
            }
            id = ViewIds.weightOptions;
            FrameLayout weightOptions = ViewBindings.findChildViewById(rootView, id);
            if (weightOptions == null) {
                break missingId;
            }

            // Reached only when all lookups found a view, so every constructor argument is
            // non-null, as the field annotations require.
            return new TextStyleDialogBinding((LinearLayout) rootView, allColors, back, closeIcon, closeLayout, colorDetail, content, done, fieldColorCard, fieldColorChevron, fieldColorDot, fieldColorSubtitle, fieldColorSummary, fieldColorTitle, fieldColorValue, fieldColors, fontCard, fontRestoreHint, fontSize, independentColorHint, objectChevron, objectName, objectSwitch, outline, palette, restoreFont, restoreTemplateStyle, scrollView, sizeMinus, sizePlus, sizeValue, styleFieldColor, styleObject, weightOptions);
        }
        // getResourceName turns the numeric id into its readable package:type/name form, so the
        // message names the view, not a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown on purpose so that a layout missing a required view
        // fails at bind time, not at first use of the field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
