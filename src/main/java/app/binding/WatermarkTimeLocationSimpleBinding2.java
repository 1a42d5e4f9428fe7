/*
 * Binds LayoutRes.watermark_time_location_simple_layout, exposing its LinearLayout root and one
 * required inner LinearLayout. inflate creates the root, optionally adds it to a parent, and
 * passes it to bind. bind returns a binding only when the inner layout is found by
 * ViewIds.contentLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WatermarkTimeLocationSimpleBinding2 implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * The only child the binding requires; its views are not bound individually.
     */
    @NonNull
    public final LinearLayout contentLayout;

    public WatermarkTimeLocationSimpleBinding2(
        @NonNull LinearLayout rootView,
        @NonNull LinearLayout contentLayout
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Makes one lookup, so any failure here always reports ViewIds.contentLayout. The root must be
     * a LinearLayout, or the cast throws ClassCastException.
     */
    @NonNull
    public static WatermarkTimeLocationSimpleBinding2 bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                return new WatermarkTimeLocationSimpleBinding2((LinearLayout) rootView,
                    contentLayout);
            }
            // Reached only when contentLayout was not found, with id still equal to
            // ViewIds.contentLayout.
            break missingId;
        }
        // Turns that id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WatermarkTimeLocationSimpleBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters; false keeps the returned root correct for
        // bind.
        View root = inflater.inflate(LayoutRes.watermark_time_location_simple_layout, parent, false);
        // true requires a non-null parent, to which the root is added after inflation.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
