/*
 * Binds a two-view row, a custom AutoAlignTextView and a TextView under a RelativeLayout root, to
 * typed fields. inflate builds the layout unattached, optionally adds it to the parent and calls
 * bind, which returns the binding or throws naming the first missing id.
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

import com.braviro.photo.watermark_camera.view.AutoAlignTextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class XcxjBottomItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AutoAlignTextView tvName;

  @NonNull
  public final TextView tvValue;

  public XcxjBottomItemBinding(@NonNull RelativeLayout rootView,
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
  public static XcxjBottomItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; a true attachToParent with a null parent throws
    // at addView.
    View root = inflater.inflate(LayoutRes.xcxj_bootom_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XcxjBottomItemBinding bind(@NonNull View rootView) {
      // Stops at the first missing child; id then holds its resource id
      int id;
      missingId: {
          id = ViewIds.tvName;
          // Checked first, so if both children are missing the error names tvName.
          AutoAlignTextView tvName = ViewBindings.findChildViewById(rootView, id);
          if (tvName == null) {
              break missingId;
          }
          id = ViewIds.tvValue;
          TextView tvValue = ViewBindings.findChildViewById(rootView, id);
          if (tvValue == null) {
              break missingId;
          }
          // The root must be a RelativeLayout, or this cast throws a ClassCastException.
          return new XcxjBottomItemBinding((RelativeLayout) rootView, tvName, tvValue);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
