/*
 * Binds the layout watermark_item_project_name_layout. Its RelativeLayout root holds a name view
 * of the app's AutoAlignTextView class and a plain TextView for the value. inflate builds the tree
 * against an optional parent and then calls bind. bind finds both children by ID and throws a
 * NullPointerException naming whichever is missing first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviro.photo.watermark_camera.view.AutoAlignTextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkItemProjectNameLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * The layout must declare AutoAlignTextView itself at tvName. A plain TextView with that ID
   * fails the cast in bind.
   */
  @NonNull
  public final AutoAlignTextView tvName;

  @NonNull
  public final TextView tvValue;

  public WatermarkItemProjectNameLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoAlignTextView tvName, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.tvName = tvName;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WatermarkItemProjectNameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root, and parent only contributes
    // LayoutParams. parent must be non-null if attachToParent is true.
    View root = inflater.inflate(LayoutRes.watermark_item_project_name_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkItemProjectNameLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // tvName is checked before tvValue. A break leaves id set to the ID that was not found.
    missingId: {
      id = ViewIds.tvName;
      AutoAlignTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after both children are found.
      return new WatermarkItemProjectNameLayoutBinding((RelativeLayout) rootView, tvName, tvValue);
    }
    // Reports the missing view by its "package:id/name" resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
