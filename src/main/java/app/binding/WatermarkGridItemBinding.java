/*
 * Binds one grid cell layout, LayoutRes.watermark_grid_item, whose root is a FrameLayout. inflate
 * is the only factory: it builds the cell from the parent's context, optionally attaches it, and
 * hands the root to bind. bind resolves five required children, including a ViewStub and an inner
 * LinearLayout, before creating the binding. It throws as soon as one of them is absent. The
 * binding keeps the stub object itself, not any view the stub may later inflate.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WatermarkGridItemBinding implements ViewBinding {
    /**
     * FrameLayout because the cell's root is cast to that type in bind.
     */
    @NonNull
    public final FrameLayout rootView;

    /**
     * A ViewStub found by bind; calling inflate on it replaces the stub in the hierarchy, so this
     * field then points at a view that is no longer attached.
     */
    @NonNull
    public final ViewStub editOverlayStub;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView ivNotEdit;

    /**
     * A LinearLayout child found by id inside the cell; it is a separate view from rootView.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final TextView tvName;

    public WatermarkGridItemBinding(
        @NonNull FrameLayout rootView,
        @NonNull ViewStub editOverlayStub,
        @NonNull ImageView imageView,
        @NonNull ImageView ivNotEdit,
        @NonNull LinearLayout rootLayout,
        @NonNull TextView tvName
    ) {
        this.rootView = rootView;
        this.editOverlayStub = editOverlayStub;
        this.imageView = imageView;
        this.ivNotEdit = ivNotEdit;
        this.rootLayout = rootLayout;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Resolves editOverlayStub, imageView, ivNotEdit, rootLayout and tvName in that order, and
     * quits at the first null. Because the stub is looked up by its own id, bind expects to see it
     * before the stub has been inflated. With the first four present and tvName absent, the
     * exception names tvName.
     */
    @NonNull
    public static WatermarkGridItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.editOverlayStub;
            ViewStub editOverlayStub = ViewBindings.findChildViewById(rootView, id);
            if (editOverlayStub != null) {
                id = ViewIds.imageView;
                ImageView imageView = ViewBindings.findChildViewById(rootView, id);
                if (imageView != null) {
                    id = ViewIds.ivNotEdit;
                    ImageView ivNotEdit = ViewBindings.findChildViewById(rootView, id);
                    if (ivNotEdit != null) {
                        id = ViewIds.rootLayout;
                        LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
                        if (rootLayout != null) {
                            id = ViewIds.tvName;
                            TextView tvName = ViewBindings.findChildViewById(rootView, id);
                            if (tvName != null) {
                                return new WatermarkGridItemBinding(
                                    (FrameLayout) rootView,
                                    editOverlayStub,
                                    imageView,
                                    ivNotEdit,
                                    rootLayout,
                                    tvName
                                );
                            }
                        }
                    }
                }
            }
            // Reached only when one of the five lookups failed; id points at the one that failed.
            break missingId;
        }
        // The resource name goes into the message so the absent child can be found in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WatermarkGridItemBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Only a three-argument overload exists, so callers always pass a parent or null. With
        // false, the cell root is returned, not the parent.
        View root = inflater.inflate(LayoutRes.watermark_grid_item, parent, false);
        // A RecyclerView-style caller would pass false here; true needs a non-null parent and adds
        // the cell at once.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
