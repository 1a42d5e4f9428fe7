/*
 * Wraps a name/value row whose root is a RelativeLayout. It binds ViewIds.tvName as an
 * AutoAlignTextView and ViewIds.tvValue as a plain TextView. inflate builds it from
 * LayoutRes.project_record_gl_bootom_item_layout and hands the root to bind. bind throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.AutoAlignTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProjectRecordGlBottomItemBinding implements ViewBinding {
    public final RelativeLayout rootView;

    /**
     * Uses the same ViewIds.tvName as ProjectRecordBottomItemBinding, but this layout's view must
     * be an AutoAlignTextView.
     */
    public final AutoAlignTextView nameText;

    public final TextView valueText;

    public ProjectRecordGlBottomItemBinding(RelativeLayout rootView,
            AutoAlignTextView nameText, TextView valueText) {
        this.rootView = rootView;
        this.nameText = nameText;
        this.valueText = valueText;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ProjectRecordGlBottomItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.project_record_gl_bootom_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProjectRecordGlBottomItemBinding bind(View rootView) {
        // Each required child is looked up in turn; a missing one breaks out to the error below.
        int id;
        missingId: {
            id = ViewIds.tvName;
            // If the tvName view exists but is not an AutoAlignTextView, the cast throws
            // ClassCastException instead of the missing-view error.
            AutoAlignTextView nameText = (AutoAlignTextView) ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = ViewIds.tvValue;
            TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed, and it must be a RelativeLayout.
            return new ProjectRecordGlBottomItemBinding((RelativeLayout) rootView, nameText, valueText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
