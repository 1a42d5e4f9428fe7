/*
 * Wraps a small name/value row layout whose root LinearLayout holds two TextViews found by
 * ViewIds.tvName and ViewIds.tvValue. inflate builds it from
 * LayoutRes.project_record_bootom_item_layout and passes the root to bind. bind throws a
 * NullPointerException naming the first missing id if either text view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProjectRecordBottomItemBinding implements ViewBinding {
    public final LinearLayout rootView;

    /**
     * Refers to the same object as rootView, since bind passes the root for both parameters.
     */
    public final LinearLayout content;

    public final TextView nameText;

    public final TextView valueText;

    public ProjectRecordBottomItemBinding(LinearLayout rootView,
            LinearLayout content, TextView nameText, TextView valueText) {
        this.rootView = rootView;
        this.content = content;
        this.nameText = nameText;
        this.valueText = valueText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ProjectRecordBottomItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.project_record_bootom_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProjectRecordBottomItemBinding bind(View rootView) {
        // Each required child is looked up in turn; a missing one breaks out to the error below.
        int id;
        // The root is cast before any lookup, so a layout whose root is not a LinearLayout fails
        // with ClassCastException even when both children exist.
        LinearLayout root = (LinearLayout) rootView;
        missingId: {
            id = ViewIds.tvName;
            TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = ViewIds.tvValue;
            TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // root is passed twice, once as rootView and once as content.
            return new ProjectRecordBottomItemBinding(root, root, nameText, valueText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
