/*
 * Binds a record layout to typed fields: two LinearLayouts, an ImageView, two FrameLayouts and a
 * TextView under a LinearLayout root. inflate builds the layout without attaching it, adds it to
 * the parent when asked, then calls bind. bind looks up the six children in a fixed order and
 * either builds the binding or throws naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WorkRecordBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView ivPinPai;

    @NonNull
    public final FrameLayout pinPaiEmpty;

    @NonNull
    public final FrameLayout pinPaiLayout;

    @NonNull
    public final TextView tvName;

    /**
     * Assigns each view as given; bind is the code path that makes sure none is null.
     */
    public WorkRecordBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout bottomLayout,
            @NonNull LinearLayout contentLayout,
            @NonNull ImageView ivPinPai,
            @NonNull FrameLayout pinPaiEmpty,
            @NonNull FrameLayout pinPaiLayout,
            @NonNull TextView tvName) {
        this.root = root;
        this.bottomLayout = bottomLayout;
        this.contentLayout = contentLayout;
        this.ivPinPai = ivPinPai;
        this.pinPaiEmpty = pinPaiEmpty;
        this.pinPaiLayout = pinPaiLayout;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static WorkRecordBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so the parent only shapes the layout params; attaching is left to
        // the addView below.
        View root_views = inflater.inflate(LayoutRes.work_record_layout, parent, false);
        if (attachToParent) {
            parent.addView(root_views);
        }
        // bind runs after the optional addView, so a missing view throws with the root already
        // added to parent.
        return bind(root_views);
    }

    @NonNull
    public static WorkRecordBinding bind(@NonNull View rootView) {
        // Stops at the first missing child; id then holds its resource id
        int id;
        // Labeled block: a successful pass returns from within it, and each break skips to the
        // throw with id still holding the failed lookup's resource id.
        missingId: {
            // Lookups run in this order, so with both bottomLayout and ivPinPai missing, the error
            // names bottomLayout.
            id = ViewIds.bottomLayout;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = ViewIds.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.ivPinPai;
            ImageView ivPinPai = ViewBindings.findChildViewById(rootView, id);
            if (ivPinPai == null) {
                break missingId;
            }

            id = ViewIds.pinPaiEmpty;
            FrameLayout pinPaiEmpty = ViewBindings.findChildViewById(rootView, id);
            if (pinPaiEmpty == null) {
                break missingId;
            }

            id = ViewIds.pinPaiLayout;
            FrameLayout pinPaiLayout = ViewBindings.findChildViewById(rootView, id);
            if (pinPaiLayout == null) {
                break missingId;
            }

            id = ViewIds.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws a ClassCastException after all
            // six children were found.
            return new WorkRecordBinding((LinearLayout) rootView, bottomLayout, contentLayout, ivPinPai, pinPaiEmpty, pinPaiLayout, tvName);
        }
        // Converts the numeric id into its resource name for the message, e.g. one ending in
        // id/tvName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
