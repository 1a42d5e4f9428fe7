/*
 * Binds the project_record_pp_bootom_item_layout item. Its root LinearLayout is also exposed as
 * layout, and it holds two TextViews, tvName and tvValue, found by id. inflate creates the item,
 * and bind checks both text views before building the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProjectRecordPpBottomItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final LinearLayout layout;

  public final TextView tvName;

  public final TextView tvValue;

  /**
   * bind passes the same object as rootView and layout.
   */
  public ProjectRecordPpBottomItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layout, @NonNull TextView tvName, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.layout = layout;
    this.tvName = tvName;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectRecordPpBottomItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.project_record_pp_bootom_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectRecordPpBottomItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      // The root is taken as layout without a lookup, since findChildViewById only searches below
      // the root; this cast runs first, so a root that is not a LinearLayout fails before any id
      // is checked.
      LinearLayout layout = (LinearLayout) rootView;

      id = ViewIds.tvName;
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      TextView tvValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      return new ProjectRecordPpBottomItemBinding((LinearLayout) rootView, layout, tvName, tvValue);
    }
    // id holds ViewIds.tvName or ViewIds.tvValue here, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
