/*
 * Binds the watermark_digital_clock_layout to twelve typed fields: the LinearLayout root, three
 * LinearLayout sections, a RelativeLayout, four TextViews and three PhilText views. inflate takes
 * an explicit parent and attach flag and passes the inflated root to bind. bind looks up the
 * eleven child views one by one in a fixed order. The first lookup that returns null ends the
 * search and produces a NullPointerException naming that view's id. Only when all eleven are found
 * is the binding built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviro.photo.watermark_camera.view.PhilText;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * All fields are public final, so callers read the views directly; getRoot returns rootView as the
 * ViewBinding root.
 */
public final class DigitalClockWatermarkBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final LinearLayout remarkLayout;

  @NonNull
  public final RelativeLayout timeLayout;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvRemarkLeft;

  @NonNull
  public final TextView tvRemarkRight;

  @NonNull
  public final PhilText tvTime;

  @NonNull
  public final PhilText tvTimeBack;

  @NonNull
  public final PhilText tvTimeTop;

  /**
   * Takes the views in the same order bind collects them and stores them as given, without any
   * null check of its own.
   */
  public DigitalClockWatermarkBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull LinearLayout locationLayout,
      @NonNull LinearLayout remarkLayout, @NonNull RelativeLayout timeLayout,
      @NonNull TextView tvLocation, @NonNull TextView tvRemark, @NonNull TextView tvRemarkLeft,
      @NonNull TextView tvRemarkRight, @NonNull PhilText tvTime, @NonNull PhilText tvTimeBack,
      @NonNull PhilText tvTimeTop) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.locationLayout = locationLayout;
    this.remarkLayout = remarkLayout;
    this.timeLayout = timeLayout;
    this.tvLocation = tvLocation;
    this.tvRemark = tvRemark;
    this.tvRemarkLeft = tvRemarkLeft;
    this.tvRemarkRight = tvRemarkRight;
    this.tvTime = tvTime;
    this.tvTimeBack = tvTimeBack;
    this.tvTimeTop = tvTimeTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DigitalClockWatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only for layout parameters. attachToRoot is false so the
    // call returns the inflated root rather than parent, and attaching happens on the next lines
    // when asked.
    View root = inflater.inflate(LayoutRes.watermark_digital_clock_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DigitalClockWatermarkBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = ViewIds.contentLayout;
      // A LinearLayout is required under this id; a view of another type makes the cast throw
      // ClassCastException instead of reaching the missing-view path.
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.locationLayout;
      LinearLayout locationLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = ViewIds.remarkLayout;
      LinearLayout remarkLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (remarkLayout == null) {
        break missingId;
      }

      id = ViewIds.timeLayout;
      RelativeLayout timeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = ViewIds.tvLocation;
      TextView tvLocation = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = ViewIds.tvRemark;
      TextView tvRemark = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      id = ViewIds.tvRemarkLeft;
      TextView tvRemarkLeft = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkLeft == null) {
        break missingId;
      }

      id = ViewIds.tvRemarkRight;
      TextView tvRemarkRight = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkRight == null) {
        break missingId;
      }

      id = ViewIds.tvTime;
      // The three PhilText lookups come last, so a layout missing both a remark view and a time
      // view reports the remark view.
      PhilText tvTime = (PhilText) ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = ViewIds.tvTimeBack;
      PhilText tvTimeBack = (PhilText) ViewBindings.findChildViewById(rootView, id);
      if (tvTimeBack == null) {
        break missingId;
      }

      id = ViewIds.tvTimeTop;
      PhilText tvTimeTop = (PhilText) ViewBindings.findChildViewById(rootView, id);
      if (tvTimeTop == null) {
        break missingId;
      }

      // Reached only once all eleven lookups succeed; the root must be a LinearLayout for this
      // cast.
      return new DigitalClockWatermarkBinding((LinearLayout) rootView, contentLayout, locationLayout,
          remarkLayout, timeLayout, tvLocation, tvRemark, tvRemarkLeft, tvRemarkRight, tvTime,
          tvTimeBack, tvTimeTop);
    }
    // id still holds the value set just before the failed lookup, for example ViewIds.timeLayout
    // if the first three sections exist but timeLayout does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
