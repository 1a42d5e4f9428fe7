/*
 * Binds the watermark_item_xj_sign_layout row: a LinearLayout root with two TextViews, tvName and
 * tvValue. inflate creates the row, and bind finds the two by id, returning a binding only when
 * both exist.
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

public final class WatermarkItemXjSignBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final TextView tvName;

  public final TextView tvValue;

  public WatermarkItemXjSignBinding(@NonNull LinearLayout rootView, @NonNull TextView tvName,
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
  public static WatermarkItemXjSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters, as attachment is left to addView below;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutRes.watermark_item_xj_sign_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkItemXjSignBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      id = ViewIds.tvName;
      // The cast is to plain TextView, so any TextView subclass under this id also passes.
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      TextView tvValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      return new WatermarkItemXjSignBinding((LinearLayout) rootView, tvName, tvValue);
    }
    // id is ViewIds.tvName if the first lookup failed, else ViewIds.tvValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
