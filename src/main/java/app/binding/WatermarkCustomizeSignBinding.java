/*
 * Binds a watermark sign layout: a LinearLayout root with a content LinearLayout and time and
 * title TextViews. inflate creates the tree from its layout resource and passes it to bind. bind
 * resolves the three children by id in order and throws NullPointerException naming the first one
 * that is absent.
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

public final class WatermarkCustomizeSignBinding implements ViewBinding {
    public final LinearLayout root;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Found under id tvTime, just as tvTitle below backs titleText; the binding only stores the
     * views and sets no text itself.
     */
    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView titleText;

    public WatermarkCustomizeSignBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout contentLayout,
            @NonNull TextView timeText,
            @NonNull TextView titleText) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.timeText = timeText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static WatermarkCustomizeSignBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.watermark_customize_sign_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WatermarkCustomizeSignBinding bind(@NonNull View root) {
        int id;
        // On the first missing child view, id holds its resource id for the error message.
        missingId: {
            // WatermarkShiGongBinding looks up the same contentLayout, tvTime and tvTitle id
            // names, but inflate here uses its own layout resource.
            id = ViewIds.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(root, id);
            if (contentLayout == null) {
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

            // The root cast comes last, after every child is found, so a wrong root type surfaces
            // only once the three lookups pass.
            return new WatermarkCustomizeSignBinding((LinearLayout) root,
                    contentLayout,
                    timeText,
                    titleText);
        }
        // getResourceName turns the int id into its full package:type/name form, so the message
        // shows a readable id rather than a number.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
