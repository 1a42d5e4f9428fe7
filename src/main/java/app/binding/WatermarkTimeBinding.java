/*
 * Binds the time watermark layout, exposing its root, two nested linear layouts, a header row, two
 * divider views, a frame for the time, and four text views. inflate produces a detached view tree,
 * optionally attaches it, and hands it to bind; bind can also wrap an already inflated view. bind
 * checks ten children in a fixed order and either returns a binding with every field set or throws
 * naming the first absent id, so callers can use any field without null checks.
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

import com.braviro.photo.watermark_camera.view.watermark.WatermarkEqualHeightRow;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkTimeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final WatermarkEqualHeightRow dateTimeHeaderLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final View topDivider;

  @NonNull
  public final FrameLayout timeLayout;

  @NonNull
  public final TextView remarkText;

  @NonNull
  public final TextView timeText1;

  @NonNull
  public final TextView timeText2;

  @NonNull
  public final TextView titleText;

  public WatermarkTimeBinding(@NonNull LinearLayout rootLayout,
      @NonNull LinearLayout bottomLayout, @NonNull LinearLayout contentLayout,
      @NonNull WatermarkEqualHeightRow dateTimeHeaderLayout, @NonNull View divider,
      @NonNull View topDivider, @NonNull FrameLayout timeLayout, @NonNull TextView remarkText,
      @NonNull TextView timeText1, @NonNull TextView timeText2, @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.bottomLayout = bottomLayout;
    this.contentLayout = contentLayout;
    this.dateTimeHeaderLayout = dateTimeHeaderLayout;
    this.divider = divider;
    this.topDivider = topDivider;
    this.timeLayout = timeLayout;
    this.remarkText = remarkText;
    this.timeText1 = timeText1;
    this.timeText2 = timeText2;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static WatermarkTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true the parent must be non-null, and the root is
    // then appended as its last child.
    View root = inflater.inflate(LayoutRes.watermark_wu_ye_gl_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkTimeBinding bind(@NonNull View rootView) {
    // Updated before each lookup; after a break it still holds the id whose lookup returned null,
    // which is what the message reports.
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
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

      id = ViewIds.dateTimeHeaderLayout;
      // A view under this id that is not a WatermarkEqualHeightRow throws ClassCastException,
      // which is separate from the missing-view path that follows.
      WatermarkEqualHeightRow dateTimeHeaderLayout = (WatermarkEqualHeightRow) ViewBindings.findChildViewById(rootView, id);
      if (dateTimeHeaderLayout == null) {
        break missingId;
      }

      // The fields divider and topDivider are read from the ids line and lineTop respectively;
      // both use the generic View type, so only an absent id, never a wrong view type, can stop
      // these two lookups.
      id = ViewIds.line;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.lineTop;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = ViewIds.timeLayout;
      FrameLayout timeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = ViewIds.tvRemark;
      TextView remarkText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (remarkText == null) {
        break missingId;
      }

      id = ViewIds.tvTime1;
      TextView timeText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText1 == null) {
        break missingId;
      }

      id = ViewIds.tvTime2;
      TextView timeText2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText2 == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameters: timeText1 and timeText2 share a
      // type, as do bottomLayout and contentLayout, so swapping either pair would compile and bind
      // the wrong views.
      return new WatermarkTimeBinding((LinearLayout) rootView, bottomLayout, contentLayout,
          dateTimeHeaderLayout, divider, topDivider, timeLayout, remarkText, timeText1, timeText2,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if tvRemark and tvTitle were both absent, the message names tvRemark, because
    // lookups stop at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
