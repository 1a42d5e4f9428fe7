/*
 * Binds a name/value row layout, two TextViews under a LinearLayout root, to typed fields. inflate
 * builds the layout unattached, optionally adds it to a parent and calls bind, which returns the
 * binding or throws naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class ShiGongItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvValue;

  /**
   * Keeps the two text views as given; null checking happens only in bind.
   */
  public ShiGongItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvName,
      @NonNull TextView tvValue) {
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
  public static ShiGongItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; a true attachToParent with a null parent throws
    // a NullPointerException at addView.
    View root = inflater.inflate(LayoutRes.watermark_item_shi_gong_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShiGongItemBinding bind(@NonNull View rootView) {
      // Stops at the first missing child; id then holds its resource id
      int id;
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
          // If tvName and tvValue are both found, the root must still be a LinearLayout or this
          // cast throws a ClassCastException.
          return new ShiGongItemBinding((LinearLayout) rootView, tvName, tvValue);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
