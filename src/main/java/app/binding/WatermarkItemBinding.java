/*
 * Binds one watermark layout, LayoutRes.watermark_ke_hu_bf_layout. inflate builds it under the
 * caller's parent and hands the root to bind, which finds nine required children and returns a
 * binding with each as a final field. The children are nested layouts, a plain View called line,
 * and text views named tvTitle, tvLocation, tvTime1 and tvTime2; the binding sets none of their
 * content. Only the three-argument inflate exists, so callers always supply the parent and the
 * attach choice.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WatermarkItemBinding implements ViewBinding {

  /**
   * Root of the layout; bind casts the given view to LinearLayout, so another root type throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Declared as plain View, so bind accepts any view class with this ID.
   */
  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final LinearLayout middleLayout;

  @NonNull
  public final FrameLayout timeLayout;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvTime1;

  @NonNull
  public final TextView tvTime2;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the views without checks; bind ensures each one exists.
   */
  public WatermarkItemBinding(@NonNull LinearLayout root, @NonNull LinearLayout contentLayout,
      @NonNull View line, @NonNull LinearLayout locationLayout, @NonNull LinearLayout middleLayout,
      @NonNull FrameLayout timeLayout, @NonNull TextView tvLocation, @NonNull TextView tvTime1,
      @NonNull TextView tvTime2, @NonNull TextView tvTitle) {
    this.root = root;
    this.contentLayout = contentLayout;
    this.line = line;
    this.locationLayout = locationLayout;
    this.middleLayout = middleLayout;
    this.timeLayout = timeLayout;
    this.tvLocation = tvLocation;
    this.tvTime1 = tvTime1;
    this.tvTime2 = tvTime2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static WatermarkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the return is this layout's root, not the parent; the parent still
    // supplies layout parameters.
    View root = inflater.inflate(LayoutRes.watermark_ke_hu_bf_layout, parent, false);
    // A true attachToParent needs a non-null parent, else addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child view that is missing.
    int id;
    // id is set before each lookup, so a break leaves it holding the first missing ID in this
    // order; if line and tvTitle were both absent, only line would be reported.
    missingId: {
      id = ViewIds.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = ViewIds.locationLayout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = ViewIds.middleLayout;
      LinearLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
      if (middleLayout == null) {
        break missingId;
      }

      id = ViewIds.timeLayout;
      FrameLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = ViewIds.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = ViewIds.tvTime1;
      TextView tvTime1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTime1 == null) {
        break missingId;
      }

      id = ViewIds.tvTime2;
      TextView tvTime2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTime2 == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Same-typed arguments sit next to each other (tvLocation, tvTime1, tvTime2, tvTitle), so
      // their order must follow the constructor's parameters; a swap would still compile.
      return new WatermarkItemBinding((LinearLayout) rootView, contentLayout, line, locationLayout,
          middleLayout, timeLayout, tvLocation, tvTime1, tvTime2, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
