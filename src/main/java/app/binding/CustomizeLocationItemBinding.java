/*
 * Gives code typed access to a location-item row: a LinearLayout root, a delete FrameLayout and a
 * location TextView. inflate builds the row from its layout resource and hands it to bind. bind
 * can also be called on an existing view; it looks up each child by id and either returns the
 * binding or throws NullPointerException naming the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class CustomizeLocationItemBinding implements ViewBinding {
    public final LinearLayout root;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final FrameLayout deleteLayout;

    @NonNull
    public final TextView locationText;

    public CustomizeLocationItemBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout container,
            @NonNull FrameLayout deleteLayout,
            @NonNull TextView locationText) {
        this.root = root;
        this.container = container;
        this.deleteLayout = deleteLayout;
        this.locationText = locationText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static CustomizeLocationItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets a non-null parent give the root its layout
        // params without attaching it. The explicit attach below needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(LayoutRes.customize_location_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomizeLocationItemBinding bind(@NonNull View root) {
        // This cast runs before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException rather than with the missing-view message.
        LinearLayout viewRoot = (LinearLayout) root;

        int id;
        // On the first missing child view, id holds its resource id for the error message.
        missingId: {
            id = ViewIds.deleteLayout;
            FrameLayout deleteLayout = ViewBindings.findChildViewById(root, id);
            if (deleteLayout == null) {
                break missingId;
            }

            id = ViewIds.tvLocation;
            TextView locationText = ViewBindings.findChildViewById(root, id);
            if (locationText == null) {
                break missingId;
            }

            return new CustomizeLocationItemBinding(viewRoot, viewRoot, deleteLayout, locationText);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
