/*
 * Binds the watermark_item_xcxj_layout row, a RelativeLayout root with an AutoAlignTextView tvName
 * and a TextView tvValue. inflate builds it, and bind finds tvName then tvValue by id, throwing
 * with the first absent id's name before any binding exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.AutoAlignTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkItemXcxjBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final AutoAlignTextView tvName;

  public final TextView tvValue;

  public WatermarkItemXcxjBinding(@NonNull RelativeLayout rootView,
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
  public static WatermarkItemXcxjBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.watermark_item_xcxj_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkItemXcxjBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      id = ViewIds.tvName;
      // A view under this id that is not an AutoAlignTextView fails this cast with
      // ClassCastException, not with the missing-view exception.
      AutoAlignTextView tvName = (AutoAlignTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      TextView tvValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout comes last, so it runs only after both children are
      // found.
      return new WatermarkItemXcxjBinding((RelativeLayout) rootView, tvName, tvValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
