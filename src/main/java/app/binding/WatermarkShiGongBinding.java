/*
 * Binds a watermark layout that places a bottom LinearLayout, a content LinearLayout, a line view
 * and time and title TextViews under a LinearLayout root. inflate creates the tree from its layout
 * resource and passes it to bind. bind looks up the five children by id in declaration order, and
 * only when all are found does it cast the root and build the binding. Otherwise it throws
 * NullPointerException with the resource name of the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WatermarkShiGongBinding implements ViewBinding {
    public final LinearLayout root;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Found under id line and typed as plain View, so any widget class there is accepted without a
     * cast.
     */
    @NonNull
    public final View lineView;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView titleText;

    public WatermarkShiGongBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout bottomLayout,
            @NonNull LinearLayout contentLayout,
            @NonNull View lineView,
            @NonNull TextView timeText,
            @NonNull TextView titleText) {
        this.root = root;
        this.bottomLayout = bottomLayout;
        this.contentLayout = contentLayout;
        this.lineView = lineView;
        this.timeText = timeText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static WatermarkShiGongBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Uses the same inflate-then-bind flow as the other bindings: attach is false here, then
        // addView runs only when attachToParent is true, which in that case needs a non-null
        // parent.
        View root = inflater.inflate(LayoutRes.watermark_shi_gong_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WatermarkShiGongBinding bind(@NonNull View root) {
        int id;
        // On the first missing child view, id holds its resource id for the error message.
        missingId: {
            // Order matters for the error: with bottomLayout and tvTime both missing, id still
            // holds bottomLayout at the break, so only that name is reported.
            id = ViewIds.bottomLayout;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(root, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = ViewIds.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(root, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.line;
            View lineView = ViewBindings.findChildViewById(root, id);
            if (lineView == null) {
                break missingId;
            }

            id = ViewIds.tvTime;
            TextView timeText = ViewBindings.findChildViewById(root, id);
            if (timeText == null) {
                break missingId;
            }

            id = ViewIds.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }

            return new WatermarkShiGongBinding((LinearLayout) root,
                    bottomLayout,
                    contentLayout,
                    lineView,
                    timeText,
                    titleText);
        }
        // Reached only through a break, so id is the resource id whose lookup came back null.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
