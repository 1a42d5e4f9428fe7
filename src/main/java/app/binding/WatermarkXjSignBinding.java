/*
 * Binds a watermark sign layout: a LinearLayout root containing a content LinearLayout, location
 * and time LinearLayouts, a divider View, and date, location, time and week TextViews. inflate
 * creates the root unattached, attaches it only on request, and hands it to bind. bind looks up
 * the eight children in a fixed order, stops at the first id that finds nothing, and throws with
 * that id's resource name. Otherwise it builds a binding whose final fields never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WatermarkXjSignBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * A plain View; bind stores it without a cast, so any view type with this id is accepted.
   */
  @NonNull
  public final View dateTimeDivider;

  /**
   * locationLayout and timeLayout are filled from ViewIds.llLocation and ViewIds.llTime, so a
   * missing-view message shows those names rather than the field names.
   */
  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView weekText;

  public WatermarkXjSignBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull View dateTimeDivider,
      @NonNull LinearLayout locationLayout, @NonNull LinearLayout timeLayout,
      @NonNull TextView dateText, @NonNull TextView locationText, @NonNull TextView timeText,
      @NonNull TextView weekText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.dateTimeDivider = dateTimeDivider;
    this.locationLayout = locationLayout;
    this.timeLayout = timeLayout;
    this.dateText = dateText;
    this.locationText = locationText;
    this.timeText = timeText;
    this.weekText = weekText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WatermarkXjSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflated root as the returned view; the parent, if any, only supplies
    // LayoutParams until addView runs.
    View root = inflater.inflate(LayoutRes.watermark_xj_sign_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkXjSignBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // The ids contentLayout, tvDate and tvTime are also looked up by WatermarkZhiQinXlBinding.
    // Each search runs only below the rootView passed here, so the shared constants do not mix the
    // two layouts.
    missingId: {
      id = ViewIds.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.dateTimeDivider;
      View dateTimeDivider = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeDivider == null) {
        break missingId;
      }

      id = ViewIds.llLocation;
      LinearLayout locationLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = ViewIds.llTime;
      LinearLayout timeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = ViewIds.tvDate;
      TextView dateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ViewIds.tvLocation;
      TextView locationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = ViewIds.tvTime;
      TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ViewIds.tvWeek;
      TextView weekText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (weekText == null) {
        break missingId;
      }

      // Built only after all eight lookups returned a view, with the root cast to LinearLayout
      // done last.
      return new WatermarkXjSignBinding((LinearLayout) rootView, contentLayout, dateTimeDivider,
          locationLayout, timeLayout, dateText, locationText, timeText, weekText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
