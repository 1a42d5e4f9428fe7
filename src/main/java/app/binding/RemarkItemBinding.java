/*
 * Binds the remark_item_layout row: a RelativeLayout root with a FrameLayout closeLayout, a
 * TextView tvRemark and a plain View held in the field divider. bind looks the three up by id in
 * turn and builds the binding only when all of them exist; otherwise it throws with the missing
 * id's name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RemarkItemBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final FrameLayout closeLayout;

  public final TextView tvRemark;

  public final View divider;

  public RemarkItemBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout closeLayout,
      @NonNull TextView tvRemark, @NonNull View divider) {
    this.rootView = rootView;
    this.closeLayout = closeLayout;
    this.tvRemark = tvRemark;
    this.divider = divider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemarkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the layout parameters only; attaching waits for addView below, so
    // attachToParent true needs a parent.
    View root = inflater.inflate(LayoutRes.remark_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemarkItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      id = ViewIds.closeLayout;
      FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.tvRemark;
      TextView tvRemark = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      // The resource id is named view while the field is divider; no cast is applied, so any view
      // class under that id is accepted.
      id = ViewIds.view;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after the lookups, so a wrong root type
      // throws ClassCastException.
      return new RemarkItemBinding((RelativeLayout) rootView, closeLayout, tvRemark, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
