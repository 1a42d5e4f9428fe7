/*
 * Binds the watermark_work_time_layout, exposing its LinearLayout root, three inner LinearLayouts,
 * an ImageView, a StrokeGradientTextView and a plain View found under yellowLine. inflate produces
 * the tree and hands it to bind, which looks up the six children by id in order. A missing child
 * ends the lookup with a NullPointerException naming it; otherwise the holder is built with every
 * field fixed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.braviro.photo.watermark_camera.view.StrokeGradientTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkWorkTimeLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Found by the contentLayout id inside this layout; ActivityAddWatermarkPhotoBinding resolves
   * the same id name as a FrameLayout, so the type depends on which layout is being bound.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout contentLayoutYellow;

  @NonNull
  public final ImageView ivSign;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * Typed as StrokeGradientTextView, so the view under tvTime must be that class or a subclass for
   * the cast in bind to succeed.
   */
  @NonNull
  public final StrokeGradientTextView tvTime;

  @NonNull
  public final View yellowLine;

  public WatermarkWorkTimeLayoutBinding(@NonNull LinearLayout rootLayout,
      @NonNull LinearLayout contentLayout, @NonNull LinearLayout contentLayoutYellow,
      @NonNull ImageView ivSign, @NonNull LinearLayout titleLayout, @NonNull StrokeGradientTextView tvTime,
      @NonNull View yellowLine) {
    this.rootLayout = rootLayout;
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
    return rootLayout;
  }

  @NonNull
  public static WatermarkWorkTimeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below through addView, and only
    // when attachToParent is true.
    var root = inflater.inflate(LayoutRes.watermark_work_time_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkWorkTimeLayoutBinding bind(@NonNull View rootView) {
    // Lookups start with contentLayout and end with yellowLine; the first null result skips the
    // rest.
    int id = ViewIds.contentLayout;
    missingId: {
      @Nullable LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout==null) {
        break missingId;
      }

      id = ViewIds.contentLayoutYellow;
      @Nullable LinearLayout contentLayoutYellow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayoutYellow==null) {
        break missingId;
      }

      id = ViewIds.ivSign;
      @Nullable ImageView ivSign = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSign==null) {
        break missingId;
      }

      id = ViewIds.titleLayout;
      @Nullable LinearLayout titleLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout==null) {
        break missingId;
      }

      id = ViewIds.tvTime;
      @Nullable StrokeGradientTextView tvTime = (StrokeGradientTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTime==null) {
        break missingId;
      }

      id = ViewIds.yellowLine;
      // No cast is needed, because the field's type is View itself, so any view class under
      // yellowLine is accepted.
      @Nullable View yellowLine = ViewBindings.findChildViewById(rootView, id);
      if (yellowLine==null) {
        break missingId;
      }

      // All six children exist; the root must be a LinearLayout for this cast.
      return new WatermarkWorkTimeLayoutBinding((LinearLayout) rootView, contentLayout, contentLayoutYellow, ivSign, titleLayout, tvTime, yellowLine);
    }
    // id names the child whose lookup returned null.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
