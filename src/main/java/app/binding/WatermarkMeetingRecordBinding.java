/*
 * Holds typed references to the title, the two time text views, the container layouts and a
 * separator view of LayoutRes.watermark_hui_yi_jl_layout. inflate creates the tree detached,
 * optionally attaches it to a parent, and calls bind. bind walks six nested id lookups and builds
 * the binding only if every one succeeds. If any lookup fails, it throws a NullPointerException
 * that names the missing id's resource. All fields are final and are set once in the constructor.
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

public final class WatermarkMeetingRecordBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * An inner LinearLayout child, distinct from rootView even though both are LinearLayouts.
     */
    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Declared as plain View, so the lookup accepts whatever view class carries this id.
     */
    @NonNull
    public final View line;

    /**
     * LinearLayout that bind finds through ViewIds.timelayout.
     */
    @NonNull
    public final LinearLayout timelayout;

    /**
     * First of two separate time text views; each is found by its own id.
     */
    @NonNull
    public final TextView tvTime1;

    @NonNull
    public final TextView tvTime2;

    @NonNull
    public final TextView tvTitle;

    public WatermarkMeetingRecordBinding(
        @NonNull LinearLayout rootView,
        @NonNull LinearLayout contentLayout,
        @NonNull View line,
        @NonNull LinearLayout timelayout,
        @NonNull TextView tvTime1,
        @NonNull TextView tvTime2,
        @NonNull TextView tvTitle
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.line = line;
        this.timelayout = timelayout;
        this.tvTime1 = tvTime1;
        this.tvTime2 = tvTime2;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up contentLayout, line, timelayout, tvTime1, tvTime2 and tvTitle in that order,
     * nesting each lookup inside the previous success. Suppose tvTime1 exists but tvTime2 does
     * not: id is left at ViewIds.tvTime2, tvTitle is skipped, and the exception names tvTime2. The
     * root must be a LinearLayout for the cast in the constructor call.
     */
    @NonNull
    public static WatermarkMeetingRecordBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                id = ViewIds.line;
                // No cast is narrower than View, so this lookup can fail only when the id is
                // absent.
                View line = ViewBindings.findChildViewById(rootView, id);
                if (line != null) {
                    id = ViewIds.timelayout;
                    LinearLayout timelayout = ViewBindings.findChildViewById(rootView, id);
                    if (timelayout != null) {
                        id = ViewIds.tvTime1;
                        TextView tvTime1 = ViewBindings.findChildViewById(rootView, id);
                        if (tvTime1 != null) {
                            id = ViewIds.tvTime2;
                            TextView tvTime2 = ViewBindings.findChildViewById(rootView, id);
                            if (tvTime2 != null) {
                                id = ViewIds.tvTitle;
                                TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                                if (tvTitle != null) {
                                    return new WatermarkMeetingRecordBinding(
                                        (LinearLayout) rootView,
                                        contentLayout,
                                        line,
                                        timelayout,
                                        tvTime1,
                                        tvTime2,
                                        tvTitle
                                    );
                                }
                            }
                        }
                    }
                }
            }
            // Entered only through a null lookup; the fully successful path returns before this
            // point.
            break missingId;
        }
        // Looks up the resource name of the stored id to build a readable error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WatermarkMeetingRecordBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Only the three-argument form is provided; false keeps the returned view the layout root
        // that bind expects.
        View root = inflater.inflate(LayoutRes.watermark_hui_yi_jl_layout, parent, false);
        // Attaching happens here, after inflation; true needs a parent that is not null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
