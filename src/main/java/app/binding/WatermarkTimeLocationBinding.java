/*
 * Binds LayoutRes.watermark_time_location_layout to typed fields: a WatermarkClockRow, a container
 * LinearLayout, an icon ImageView, and text views for address, date and time. inflate builds the
 * root, optionally attaches it, then calls bind. bind requires every one of the six children to be
 * present. A single absent id stops the chain and raises an exception naming that id. Callers
 * update the watermark's views through these final fields instead of searching the tree again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braviro.photo.watermark_camera.view.watermark.WatermarkClockRow;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WatermarkTimeLocationBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Typed as WatermarkClockRow, so the view carrying ViewIds.clockRow must be that class for the
     * generic lookup to assign it.
     */
    @NonNull
    public final WatermarkClockRow clockRow;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView ivIcon;

    /**
     * Text view for the address, found through ViewIds.tvAddress.
     */
    @NonNull
    public final TextView tvAddress;

    /**
     * Text view for the date; it is separate from tvTime, so the two are set independently.
     */
    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvTime;

    public WatermarkTimeLocationBinding(
        @NonNull LinearLayout rootView,
        @NonNull WatermarkClockRow clockRow,
        @NonNull LinearLayout contentLayout,
        @NonNull ImageView ivIcon,
        @NonNull TextView tvAddress,
        @NonNull TextView tvDate,
        @NonNull TextView tvTime
    ) {
        this.rootView = rootView;
        this.clockRow = clockRow;
        this.contentLayout = contentLayout;
        this.ivIcon = ivIcon;
        this.tvAddress = tvAddress;
        this.tvDate = tvDate;
        this.tvTime = tvTime;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Searches clockRow, contentLayout, ivIcon, tvAddress, tvDate and tvTime in that order, and
     * builds the binding only if all six are non-null. For example, a layout without ivIcon leaves
     * id at ViewIds.ivIcon, and the last three ids are never searched. The root must be a
     * LinearLayout, or the cast fails.
     */
    @NonNull
    public static WatermarkTimeLocationBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.clockRow;
            // The lookup is generic, so a view of another class under this id fails with
            // ClassCastException here instead of returning null.
            WatermarkClockRow clockRow = ViewBindings.findChildViewById(rootView, id);
            if (clockRow != null) {
                id = ViewIds.contentLayout;
                LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                if (contentLayout != null) {
                    id = ViewIds.ivIcon;
                    ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
                    if (ivIcon != null) {
                        id = ViewIds.tvAddress;
                        TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
                        if (tvAddress != null) {
                            id = ViewIds.tvDate;
                            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
                            if (tvDate != null) {
                                id = ViewIds.tvTime;
                                TextView tvTime = ViewBindings.findChildViewById(rootView, id);
                                if (tvTime != null) {
                                    return new WatermarkTimeLocationBinding(
                                        (LinearLayout) rootView,
                                        clockRow,
                                        contentLayout,
                                        ivIcon,
                                        tvAddress,
                                        tvDate,
                                        tvTime
                                    );
                                }
                            }
                        }
                    }
                }
            }
            // Taken after any null lookup; id then holds the id of the missing view.
            break missingId;
        }
        // Resolves the name of the missing id so the message is readable in logs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WatermarkTimeLocationBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflated without attaching, so the returned view is this layout's root and not the
        // parent.
        View root = inflater.inflate(LayoutRes.watermark_time_location_layout, parent, false);
        // Manual attach on request; a null parent with true fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
