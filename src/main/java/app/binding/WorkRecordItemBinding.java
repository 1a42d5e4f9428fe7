/*
 * Binds the work record item layout, LayoutRes.watermark_item_work_record_layout, to its
 * RelativeLayout root and two text views; the name view is the app's AutoAlignTextView. inflate
 * builds the tree without attaching, optionally adds it to the parent, and calls bind. bind
 * requires both children and throws NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.braviro.photo.watermark_camera.view.AutoAlignTextView;

public final class WorkRecordItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AutoAlignTextView tvName;

  @NonNull
  public final TextView tvValue;

  public WorkRecordItemBinding(@NonNull RelativeLayout root, @NonNull AutoAlignTextView tvName,
      @NonNull TextView tvValue) {
    this.root = root;
    this.tvName = tvName;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static WorkRecordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the item's own root because attachToRoot is false; parent, if given, only supplies
    // layout params.
    View root = inflater.inflate(LayoutRes.watermark_item_work_record_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkRecordItemBinding bind(@NonNull View rootView) {
    int id;
    // tvName is checked before tvValue, so when both are missing the message names the id of
    // tvName.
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

      // Fails with ClassCastException if the root is not a RelativeLayout.
      return new WorkRecordItemBinding((RelativeLayout) rootView, tvName, tvValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
