/*
 * Binds the layout watermark_item_project_record_pp_layout. Its LinearLayout root holds two plain
 * TextViews, tvName and tvValue. inflate builds the tree against an optional parent and then calls
 * bind. bind looks up both children by ID and throws a NullPointerException naming the first one
 * absent.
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

public final class WatermarkItemProjectRecordPpLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Unlike the similar project-name binding, this name view is a plain TextView, so any TextView
   * subclass at tvName passes.
   */
  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvValue;

  public WatermarkItemProjectRecordPpLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvName, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.tvName = tvName;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WatermarkItemProjectRecordPpLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's LayoutParams. Attaching is a separate step that
    // needs a non-null parent.
    View root = inflater.inflate(LayoutRes.watermark_item_project_record_pp_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkItemProjectRecordPpLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // Lookups run tvName first, then tvValue, and the first miss ends the block with that ID in
    // id.
    missingId: {
      id = ViewIds.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout here, or the cast throws ClassCastException.
      return new WatermarkItemProjectRecordPpLayoutBinding((LinearLayout) rootView, tvName,
          tvValue);
    }
    // Converts the missing ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
