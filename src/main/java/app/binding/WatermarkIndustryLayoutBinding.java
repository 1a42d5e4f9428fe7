/*
 * Binds the watermark_industry_layout, whose only exposed child is the root itself. No id lookup
 * takes place: bind casts the given view to LinearLayout and stores that same object in both
 * fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;

import androidx.viewbinding.ViewBinding;

public final class WatermarkIndustryLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Refers to the same object as rootLayout; bind assigns it from the root rather than finding a
   * child.
   */
  @NonNull
  public final LinearLayout contentLayout;

  public WatermarkIndustryLayoutBinding(@NonNull LinearLayout rootLayout,
      @NonNull LinearLayout contentLayout) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static WatermarkIndustryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    var root = inflater.inflate(LayoutRes.watermark_industry_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkIndustryLayoutBinding bind(@NonNull View rootView) {
    // The cast below would let null through and the binding would hold null fields, so a null root
    // is rejected here with the message rootView.
    if (rootView==null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the root is not a LinearLayout.
    @NonNull LinearLayout rootLayout = (LinearLayout) rootView;
    @NonNull LinearLayout contentLayout = rootLayout;

        return new WatermarkIndustryLayoutBinding((LinearLayout) rootView, contentLayout);
  }
}
