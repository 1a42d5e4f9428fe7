/*
 * Binds the watermark_item_name_padding_bottom4_layout, a LinearLayout root with two TextViews
 * found under tvName and tvValue. inflate delegates to bind, which looks up tvName before tvValue.
 * It throws a NullPointerException with the resource name of the first missing id, and with both
 * present it returns the holder.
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

public final class WatermarkItemNamePaddingBottom4LayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvValue;

  public WatermarkItemNamePaddingBottom4LayoutBinding(@NonNull LinearLayout rootLayout,
      @NonNull TextView tvName, @NonNull TextView tvValue) {
    this.rootLayout = rootLayout;
    this.tvName = tvName;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static WatermarkItemNamePaddingBottom4LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is added to parent below, and only if
    // attachToParent is true.
    var root = inflater.inflate(LayoutRes.watermark_item_name_padding_bottom4_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkItemNamePaddingBottom4LayoutBinding bind(@NonNull View rootView) {
    // id starts at tvName; if tvName is absent, tvValue is never looked up and the error names
    // tvName.
    int id = ViewIds.tvName;
    missingId: {
      @Nullable TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName==null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      @Nullable TextView tvValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValue==null) {
        break missingId;
      }

      // Both TextViews were found; the root cast requires a LinearLayout.
      return new WatermarkItemNamePaddingBottom4LayoutBinding((LinearLayout) rootView, tvName, tvValue);
    }
    // id still holds whichever of the two ids returned null.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
