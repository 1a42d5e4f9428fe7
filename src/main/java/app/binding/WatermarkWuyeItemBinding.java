/*
 * Binds the watermark_item_wuye_gl_layout row, a LinearLayout root holding an AutoAlignTextView
 * tvName and a TextView tvValue. inflate builds the row from that layout, and bind finds both
 * children by id, throwing with the missing id's name when either is absent.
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
import com.braviro.photo.watermark_camera.view.AutoAlignTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkWuyeItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final AutoAlignTextView tvName;

  public final TextView tvValue;

  public WatermarkWuyeItemBinding(@NonNull LinearLayout rootView,
      @NonNull AutoAlignTextView tvName, @NonNull TextView tvValue) {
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
  public static WatermarkWuyeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; when requested, attaching is done by addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(LayoutRes.watermark_item_wuye_gl_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkWuyeItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      id = ViewIds.tvName;
      // The view under this id must be an AutoAlignTextView or a subclass of it; otherwise the
      // cast throws ClassCastException.
      AutoAlignTextView tvName = (AutoAlignTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      TextView tvValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs last, after both lookups succeed.
      return new WatermarkWuyeItemBinding((LinearLayout) rootView, tvName, tvValue);
    }
    // The message carries the resource name of whichever id was left set by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
