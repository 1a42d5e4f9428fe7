/*
 * Wraps the brand-picture screen layout. It holds final references to the root LinearLayout and to
 * fifteen child views, so callers reach them without repeated lookups. inflate builds the tree
 * from LayoutRes.activity_pin_pai_tu, adds it to a parent if asked, then hands it to bind. bind
 * finds each child by its ViewIds constant and calls the constructor only when every one is
 * present. A missing child ends binding with a NullPointerException that names the first absent
 * id, so a layout edit that drops or renames one of these ids fails at bind time instead of at
 * first use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.RoundCornerImageView;
import com.braviro.photo.watermark_camera.view.switchbutton.SwitchButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrandPictureBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final TextView alignCenterText;

    public final TextView alignLeftText;

    public final TextView alignRightText;

    public final SeekBar brandScaleSeekBar;

    public final LinearLayout brandSizeRow;

    public final LinearLayout changePic;

    /**
     * Bound from ViewIds.changePic1, not from an id matching this field's name.
     */
    public final LinearLayout changePicSecond;

    public final FrameLayout closeLayout;

    /**
     * Bound from ViewIds.editBrandBackground. bind casts that view to SwitchButton, so the view
     * with that id must be a SwitchButton or binding throws ClassCastException.
     */
    public final SwitchButton brandBackgroundSwitch;

    public final FrameLayout emptyLayout;

    public final RoundCornerImageView imageView;

    public final FrameLayout previewFrame;

    public final SwitchButton roundCornerSwitch;

    public final RelativeLayout topBar;

    /**
     * Bound from ViewIds.tvBrandScaleValue.
     */
    public final TextView brandScaleValueText;

    /**
     * Stores the given views as they are, without checks. bind is the path that guarantees each
     * one was found in the tree and so is non-null.
     */
    public BrandPictureBinding(LinearLayout rootView, TextView alignCenterText,
            TextView alignLeftText, TextView alignRightText,
            SeekBar brandScaleSeekBar, LinearLayout brandSizeRow,
            LinearLayout changePic, LinearLayout changePicSecond,
            FrameLayout closeLayout, SwitchButton brandBackgroundSwitch,
            FrameLayout emptyLayout, RoundCornerImageView imageView,
            FrameLayout previewFrame, SwitchButton roundCornerSwitch,
            RelativeLayout topBar, TextView brandScaleValueText) {
        this.rootView = rootView;
        this.alignCenterText = alignCenterText;
        this.alignLeftText = alignLeftText;
        this.alignRightText = alignRightText;
        this.brandScaleSeekBar = brandScaleSeekBar;
        this.brandSizeRow = brandSizeRow;
        this.changePic = changePic;
        this.changePicSecond = changePicSecond;
        this.closeLayout = closeLayout;
        this.brandBackgroundSwitch = brandBackgroundSwitch;
        this.emptyLayout = emptyLayout;
        this.imageView = imageView;
        this.previewFrame = previewFrame;
        this.roundCornerSwitch = roundCornerSwitch;
        this.topBar = topBar;
        this.brandScaleValueText = brandScaleValueText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static BrandPictureBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and no attachment. The root therefore gets no layout params from
        // a parent, and the caller must add it to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    public static BrandPictureBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build the root's layout params from it. attach
        // stays false because inflating with attach true returns the parent instead of the new
        // root, and bind needs the root itself.
        View root = inflater.inflate(LayoutRes.activity_pin_pai_tu, parent, false);
        if (attachToParent) {
            // A non-null parent is required whenever attachToParent is true; with a null parent
            // this call throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static BrandPictureBinding bind(View rootView) {
        // Each required child is looked up in turn; a missing one breaks out to the error below.
        int id;
        // The labeled block lets any failed lookup skip the return and jump to the error code
        // after it. id is assigned before each lookup, so it always holds the id of the lookup
        // just attempted.
        missingId: {
            id = ViewIds.alignCenter;
            TextView alignCenterText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alignCenterText == null) {
                break missingId;
            }

            id = ViewIds.alignLeft;
            TextView alignLeftText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alignLeftText == null) {
                break missingId;
            }

            id = ViewIds.alignRight;
            TextView alignRightText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alignRightText == null) {
                break missingId;
            }

            id = ViewIds.brandScaleSeekBar;
            SeekBar brandScaleSeekBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
            if (brandScaleSeekBar == null) {
                break missingId;
            }

            id = ViewIds.brandSizeRow;
            LinearLayout brandSizeRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (brandSizeRow == null) {
                break missingId;
            }

            id = ViewIds.changePic;
            LinearLayout changePic = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (changePic == null) {
                break missingId;
            }

            id = ViewIds.changePic1;
            LinearLayout changePicSecond = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (changePicSecond == null) {
                break missingId;
            }

            id = ViewIds.closeLayout;
            FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (closeLayout == null) {
                break missingId;
            }

            id = ViewIds.editBrandBackground;
            SwitchButton brandBackgroundSwitch = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
            if (brandBackgroundSwitch == null) {
                break missingId;
            }

            id = ViewIds.emptyLayout;
            FrameLayout emptyLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = ViewIds.imageView;
            RoundCornerImageView imageView = (RoundCornerImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = ViewIds.previewFrame;
            FrameLayout previewFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (previewFrame == null) {
                break missingId;
            }

            id = ViewIds.roundCornerSwitch;
            SwitchButton roundCornerSwitch = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
            if (roundCornerSwitch == null) {
                break missingId;
            }

            id = ViewIds.topBar;
            RelativeLayout topBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            id = ViewIds.tvBrandScaleValue;
            TextView brandScaleValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (brandScaleValueText == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeeded. The root cast throws
            // ClassCastException if the layout's root is not a LinearLayout.
            return new BrandPictureBinding((LinearLayout) rootView, alignCenterText, alignLeftText,
                    alignRightText, brandScaleSeekBar, brandSizeRow, changePic, changePicSecond,
                    closeLayout, brandBackgroundSwitch, emptyLayout, imageView, previewFrame,
                    roundCornerSwitch, topBar, brandScaleValueText);
        }
        // id holds the first missing id in lookup order. For example, if alignCenter is found but
        // alignLeft is not, the message names alignLeft's resource in the package:id/entry form
        // that getResourceName returns, and the ids after it are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
