/*
 * Binds the project_record_layout views: the root LinearLayout plus eight children found by id,
 * namely three LinearLayouts, an ImageView, two FrameLayouts and two TextViews. inflate creates
 * the views from the layout and passes the root to bind. bind must find all eight before it
 * constructs the binding, and the first one missing aborts with an exception naming it. The fields
 * are final and public, so callers read views straight from the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProjectRecordBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final LinearLayout bottomLayout;

  public final LinearLayout contentLayout;

  public final ImageView ivPinPai;

  public final FrameLayout pinPaiEmpty;

  public final FrameLayout pinPaiLayout;

  public final LinearLayout topLayout;

  public final TextView tvDate;

  public final TextView tvName;

  /**
   * Takes the views as found by bind; when called directly it accepts whatever is passed and
   * checks nothing.
   */
  public ProjectRecordBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomLayout,
      @NonNull LinearLayout contentLayout, @NonNull ImageView ivPinPai,
      @NonNull FrameLayout pinPaiEmpty, @NonNull FrameLayout pinPaiLayout,
      @NonNull LinearLayout topLayout, @NonNull TextView tvDate, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.contentLayout = contentLayout;
    this.ivPinPai = ivPinPai;
    this.pinPaiEmpty = pinPaiEmpty;
    this.pinPaiLayout = pinPaiLayout;
    this.topLayout = topLayout;
    this.tvDate = tvDate;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is done by the addView below, so
    // attachToParent true needs a parent.
    View root = inflater.inflate(LayoutRes.project_record_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectRecordBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      // Lookups run in this order; with bottomLayout and contentLayout present but ivPinPai
      // absent, id is ViewIds.ivPinPai at the break and the remaining five are skipped.
      id = ViewIds.bottomLayout;
      LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.ivPinPai;
      ImageView ivPinPai = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPinPai == null) {
        break missingId;
      }

      id = ViewIds.pinPaiEmpty;
      FrameLayout pinPaiEmpty = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (pinPaiEmpty == null) {
        break missingId;
      }

      id = ViewIds.pinPaiLayout;
      FrameLayout pinPaiLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (pinPaiLayout == null) {
        break missingId;
      }

      id = ViewIds.topLayout;
      LinearLayout topLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = ViewIds.tvDate;
      TextView tvDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = ViewIds.tvName;
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens here, last, so it is reached only when all eight
      // children were found.
      return new ProjectRecordBinding((LinearLayout) rootView, bottomLayout, contentLayout, ivPinPai,
          pinPaiEmpty, pinPaiLayout, topLayout, tvDate, tvName);
    }
    // Builds the message from the resource name of the id left by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
