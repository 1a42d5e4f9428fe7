/*
 * Binds the watermark_time_address_layout to eleven fields: the LinearLayout root, two
 * LinearLayouts, an ImageView, a plain View and six TextViews. inflate hands the inflated root to
 * bind, which looks the ten children up in a fixed order. A null result ends the search and throws
 * NullPointerException naming that view. A full set builds the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TimeAddressWatermarkBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView ivTop;

  /**
   * Typed as View, so the view under this id can be of any type.
   */
  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvOnlyWeather;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvWeather;

  @NonNull
  public final TextView tvWeek;

  /**
   * Parameters follow the field order; the constructor trusts its arguments and checks none.
   */
  public TimeAddressWatermarkBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull ImageView ivTop, @NonNull View line,
      @NonNull LinearLayout topLayout, @NonNull TextView tvAddress, @NonNull TextView tvDate,
      @NonNull TextView tvOnlyWeather, @NonNull TextView tvTime, @NonNull TextView tvWeather,
      @NonNull TextView tvWeek) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.ivTop = ivTop;
    this.line = line;
    this.topLayout = topLayout;
    this.tvAddress = tvAddress;
    this.tvDate = tvDate;
    this.tvOnlyWeather = tvOnlyWeather;
    this.tvTime = tvTime;
    this.tvWeather = tvWeather;
    this.tvWeek = tvWeek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeAddressWatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the inflater returns the new root; a true attachToParent
    // then needs a non-null parent.
    View root = inflater.inflate(LayoutRes.watermark_time_address_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeAddressWatermarkBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = ViewIds.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.ivTop;
      ImageView ivTop = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      id = ViewIds.line;
      // No cast here, so only absence can fail this lookup.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = ViewIds.topLayout;
      LinearLayout topLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = ViewIds.tvAddress;
      TextView tvAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = ViewIds.tvDate;
      TextView tvDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      // tvOnlyWeather is looked up before tvWeather, so if both are missing the message names
      // tvOnlyWeather.
      id = ViewIds.tvOnlyWeather;
      TextView tvOnlyWeather = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOnlyWeather == null) {
        break missingId;
      }

      id = ViewIds.tvTime;
      TextView tvTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = ViewIds.tvWeather;
      TextView tvWeather = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWeather == null) {
        break missingId;
      }

      id = ViewIds.tvWeek;
      TextView tvWeek = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root must be a LinearLayout.
      return new TimeAddressWatermarkBinding((LinearLayout) rootView, contentLayout, ivTop, line,
          topLayout, tvAddress, tvDate, tvOnlyWeather, tvTime, tvWeather, tvWeek);
    }
    // The message holds the full resource name, for example package:id/tvWeek when every other
    // view was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
