/*
 * Wraps a FrameLayout-rooted layout that holds one TextView found by ViewIds.tvValue. inflate
 * builds it from LayoutRes.watermark_item_time_location_simple_layout and passes the root to bind.
 * bind throws a NullPointerException naming tvValue if that view is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkTimeLocationSimpleBinding implements ViewBinding {
    public final FrameLayout rootView;

    public final TextView valueText;

    public WatermarkTimeLocationSimpleBinding(FrameLayout rootView,
            TextView valueText) {
        this.rootView = rootView;
        this.valueText = valueText;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static WatermarkTimeLocationSimpleBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attach is false so that bind receives this layout's root rather than the parent.
        // Attaching, when requested, is done on the next step.
        View root = inflater.inflate(LayoutRes.watermark_item_time_location_simple_layout, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    public static WatermarkTimeLocationSimpleBinding bind(View rootView) {
        // A missing required child breaks out to the error below.
        int id;
        missingId: {
            id = ViewIds.tvValue;
            TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws ClassCastException.
            return new WatermarkTimeLocationSimpleBinding((FrameLayout) rootView, valueText);
        }
        // Only one lookup exists, so when this runs id is always ViewIds.tvValue.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
