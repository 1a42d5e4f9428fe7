/*
 * Binds the watermark_sign_layout to six child views under a LinearLayout root: three
 * LinearLayouts, an ImageView, a StrokeGradientTextView and a plain View. inflate passes the
 * inflated root to bind, which looks the views up in a fixed order. bind throws
 * NullPointerException naming the first one missing, and otherwise returns a binding whose fields
 * never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviro.photo.watermark_camera.view.StrokeGradientTextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SignWatermarkBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout contentLayoutYellow;

  @NonNull
  public final ImageView ivSign;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final StrokeGradientTextView tvTime;

  /**
   * Kept as a plain View, so bind does no cast for it.
   */
  @NonNull
  public final View yellowLine;

  /**
   * Stores the given references without checks; bind supplies non-null ones in lookup order.
   */
  public SignWatermarkBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout contentLayoutYellow, @NonNull ImageView ivSign,
      @NonNull LinearLayout titleLayout, @NonNull StrokeGradientTextView tvTime,
      @NonNull View yellowLine) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.contentLayoutYellow = contentLayoutYellow;
    this.ivSign = ivSign;
    this.titleLayout = titleLayout;
    this.tvTime = tvTime;
    this.yellowLine = yellowLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignWatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true the root is added to parent
    // afterwards, and parent must then be non-null.
    View root = inflater.inflate(LayoutRes.watermark_sign_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignWatermarkBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = ViewIds.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.contentLayoutYellow;
      LinearLayout contentLayoutYellow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayoutYellow == null) {
        break missingId;
      }

      id = ViewIds.ivSign;
      ImageView ivSign = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSign == null) {
        break missingId;
      }

      id = ViewIds.titleLayout;
      LinearLayout titleLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = ViewIds.tvTime;
      // A view under this id that is not a StrokeGradientTextView makes the cast throw
      // ClassCastException.
      StrokeGradientTextView tvTime = (StrokeGradientTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = ViewIds.yellowLine;
      View yellowLine = ViewBindings.findChildViewById(rootView, id);
      if (yellowLine == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new SignWatermarkBinding((LinearLayout) rootView, contentLayout, contentLayoutYellow,
          ivSign, titleLayout, tvTime, yellowLine);
    }
    // id holds whichever lookup failed first; with contentLayoutYellow and yellowLine both
    // missing, the message names contentLayoutYellow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
