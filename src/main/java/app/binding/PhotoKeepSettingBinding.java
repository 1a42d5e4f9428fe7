/*
 * Wraps the photo-keep setting screen. It holds the root LinearLayout and twenty-one children: a
 * close area and, for each of five options (100, 500, 1000, 2000, all), a row layout, an icon, a
 * title and a description. inflate builds the tree from LayoutRes.activity_photo_keep_setting and
 * hands the root to bind. bind resolves every child by its ViewIds constant and builds the binding
 * only if all are found. Otherwise it throws a NullPointerException naming the first id it could
 * not find. Callers reach option views through the five parallel field groups, which share a
 * numeric suffix.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PhotoKeepSettingBinding implements ViewBinding {
    /**
     * Named root rather than rootView, as in the other bindings, and returned by getRoot.
     */
    public final LinearLayout root;

    public final FrameLayout closeLayout;

    /**
     * Each itemKeep…Layout field is bound from the ViewIds.itemKeep… id with the same suffix,
     * without the Layout ending.
     */
    public final LinearLayout itemKeep100Layout;

    public final LinearLayout itemKeep1000Layout;

    public final LinearLayout itemKeep2000Layout;

    public final LinearLayout itemKeep500Layout;

    public final LinearLayout itemKeepAllLayout;

    /**
     * The five iv fields share their ids' names and are found independently of their rows. The
     * shown code does not check that an icon lies inside the row with the same suffix.
     */
    public final ImageView ivKeep100;

    public final ImageView ivKeep1000;

    public final ImageView ivKeep2000;

    public final ImageView ivKeep500;

    public final ImageView ivKeepAll;

    /**
     * The ten text fields come in title/description pairs per suffix. They are listed and looked
     * up with 1000 before 100, matching the constructor's parameter order.
     */
    public final TextView tvKeep1000Desc;

    public final TextView tvKeep1000Title;

    public final TextView tvKeep100Desc;

    public final TextView tvKeep100Title;

    public final TextView tvKeep2000Desc;

    public final TextView tvKeep2000Title;

    public final TextView tvKeep500Desc;

    public final TextView tvKeep500Title;

    public final TextView tvKeepAllDesc;

    public final TextView tvKeepAllTitle;

    /**
     * Parameter order must match the argument order at the call in bind, because all rows, icons
     * and texts share the types LinearLayout, ImageView and TextView. Swapping two arguments
     * compiles but binds the wrong views.
     */
    public PhotoKeepSettingBinding(LinearLayout root, FrameLayout closeLayout,
            LinearLayout itemKeep100Layout, LinearLayout itemKeep1000Layout,
            LinearLayout itemKeep2000Layout, LinearLayout itemKeep500Layout,
            LinearLayout itemKeepAllLayout, ImageView ivKeep100, ImageView ivKeep1000,
            ImageView ivKeep2000, ImageView ivKeep500, ImageView ivKeepAll,
            TextView tvKeep1000Desc, TextView tvKeep1000Title, TextView tvKeep100Desc,
            TextView tvKeep100Title, TextView tvKeep2000Desc, TextView tvKeep2000Title,
            TextView tvKeep500Desc, TextView tvKeep500Title, TextView tvKeepAllDesc,
            TextView tvKeepAllTitle) {
        this.root = root;
        this.closeLayout = closeLayout;
        this.itemKeep100Layout = itemKeep100Layout;
        this.itemKeep1000Layout = itemKeep1000Layout;
        this.itemKeep2000Layout = itemKeep2000Layout;
        this.itemKeep500Layout = itemKeep500Layout;
        this.itemKeepAllLayout = itemKeepAllLayout;
        this.ivKeep100 = ivKeep100;
        this.ivKeep1000 = ivKeep1000;
        this.ivKeep2000 = ivKeep2000;
        this.ivKeep500 = ivKeep500;
        this.ivKeepAll = ivKeepAll;
        this.tvKeep1000Desc = tvKeep1000Desc;
        this.tvKeep1000Title = tvKeep1000Title;
        this.tvKeep100Desc = tvKeep100Desc;
        this.tvKeep100Title = tvKeep100Title;
        this.tvKeep2000Desc = tvKeep2000Desc;
        this.tvKeep2000Title = tvKeep2000Title;
        this.tvKeep500Desc = tvKeep500Desc;
        this.tvKeep500Title = tvKeep500Title;
        this.tvKeepAllDesc = tvKeepAllDesc;
        this.tvKeepAllTitle = tvKeepAllTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static PhotoKeepSettingBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no parent layout params and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    public static PhotoKeepSettingBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attach is false so that inflate returns the new root instead of the parent. Attaching,
        // when asked, happens separately below.
        View root = inflater.inflate(LayoutRes.activity_photo_keep_setting, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true; otherwise addView on null
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static PhotoKeepSettingBinding bind(View rootView) {
        // Each required child is looked up in turn; a missing one breaks out to the error below.
        int id;
        // The labeled block is left early by any failed lookup. Because id is reassigned before
        // each of the twenty-one lookups, the code after the block knows which view was missing.
        missingId: {
            id = ViewIds.closeLayout;
            FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (closeLayout == null) {
                break missingId;
            }

            // Rows are checked first, in the order 100, 1000, 2000, 500, all. That order decides
            // which id is reported when several are missing.
            id = ViewIds.itemKeep100;
            LinearLayout itemKeep100Layout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemKeep100Layout == null) {
                break missingId;
            }

            id = ViewIds.itemKeep1000;
            LinearLayout itemKeep1000Layout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemKeep1000Layout == null) {
                break missingId;
            }

            id = ViewIds.itemKeep2000;
            LinearLayout itemKeep2000Layout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemKeep2000Layout == null) {
                break missingId;
            }

            id = ViewIds.itemKeep500;
            LinearLayout itemKeep500Layout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemKeep500Layout == null) {
                break missingId;
            }

            id = ViewIds.itemKeepAll;
            LinearLayout itemKeepAllLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemKeepAllLayout == null) {
                break missingId;
            }

            id = ViewIds.ivKeep100;
            ImageView ivKeep100 = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivKeep100 == null) {
                break missingId;
            }

            id = ViewIds.ivKeep1000;
            ImageView ivKeep1000 = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivKeep1000 == null) {
                break missingId;
            }

            id = ViewIds.ivKeep2000;
            ImageView ivKeep2000 = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivKeep2000 == null) {
                break missingId;
            }

            id = ViewIds.ivKeep500;
            ImageView ivKeep500 = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivKeep500 == null) {
                break missingId;
            }

            id = ViewIds.ivKeepAll;
            ImageView ivKeepAll = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivKeepAll == null) {
                break missingId;
            }

            // Title and description ids are checked after every row and icon. A layout missing
            // both a row and a text view reports only the row.
            id = ViewIds.tvKeep1000Desc;
            TextView tvKeep1000Desc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeep1000Desc == null) {
                break missingId;
            }

            id = ViewIds.tvKeep1000Title;
            TextView tvKeep1000Title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeep1000Title == null) {
                break missingId;
            }

            id = ViewIds.tvKeep100Desc;
            TextView tvKeep100Desc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeep100Desc == null) {
                break missingId;
            }

            id = ViewIds.tvKeep100Title;
            TextView tvKeep100Title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeep100Title == null) {
                break missingId;
            }

            id = ViewIds.tvKeep2000Desc;
            TextView tvKeep2000Desc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeep2000Desc == null) {
                break missingId;
            }

            id = ViewIds.tvKeep2000Title;
            TextView tvKeep2000Title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeep2000Title == null) {
                break missingId;
            }

            id = ViewIds.tvKeep500Desc;
            TextView tvKeep500Desc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeep500Desc == null) {
                break missingId;
            }

            id = ViewIds.tvKeep500Title;
            TextView tvKeep500Title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeep500Title == null) {
                break missingId;
            }

            id = ViewIds.tvKeepAllDesc;
            TextView tvKeepAllDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeepAllDesc == null) {
                break missingId;
            }

            id = ViewIds.tvKeepAllTitle;
            TextView tvKeepAllTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKeepAllTitle == null) {
                break missingId;
            }

            // Reached only when all twenty-one children were found. The root must be a
            // LinearLayout for the cast to succeed.
            return new PhotoKeepSettingBinding((LinearLayout) rootView, closeLayout,
                itemKeep100Layout, itemKeep1000Layout, itemKeep2000Layout, itemKeep500Layout,
                itemKeepAllLayout, ivKeep100, ivKeep1000, ivKeep2000, ivKeep500, ivKeepAll,
                tvKeep1000Desc, tvKeep1000Title, tvKeep100Desc, tvKeep100Title, tvKeep2000Desc,
                tvKeep2000Title, tvKeep500Desc, tvKeep500Title, tvKeepAllDesc, tvKeepAllTitle);
        }
        // For example, if every row is present but ivKeep100 is absent, id still holds
        // ViewIds.ivKeep100 when the block is left. The message then names that resource in
        // package:id/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
