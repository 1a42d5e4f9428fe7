/*
 * Holds typed references to the views of the activity_size_setting layout so callers reach them
 * without repeated lookups. inflate builds the view tree from that layout and hands its root to
 * bind. bind finds each of the thirteen child views by id and passes them, with the root, to the
 * constructor. Every field is final, so a binding is fixed once built, and bind throws rather than
 * return a partial binding when any required view is absent.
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

public final class ActivitySizeSettingBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout only in the final constructor call, so a root of
   * another type with all children present fails there with ClassCastException instead of the
   * missing-view message.
   */
  public final LinearLayout rootView;

  public final FrameLayout closeLayout;

  public final LinearLayout highLayout;

  public final ImageView ivHigh;

  public final ImageView ivMiddle;

  public final ImageView ivVeryHigh;

  public final LinearLayout middleLayout;

  public final TextView tvHigh;

  public final TextView tvHighTitle;

  public final TextView tvMiddle;

  public final TextView tvMiddleTitle;

  public final TextView tvVeryHigh;

  public final TextView tvVeryHighTitle;

  public final LinearLayout veryHighLayout;

  /**
   * Stores the views as given and checks nothing; bind is the path that ensures each one was
   * found.
   */
  public ActivitySizeSettingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout closeLayout, @NonNull LinearLayout highLayout,
      @NonNull ImageView ivHigh, @NonNull ImageView ivMiddle, @NonNull ImageView ivVeryHigh,
      @NonNull LinearLayout middleLayout, @NonNull TextView tvHigh, @NonNull TextView tvHighTitle,
      @NonNull TextView tvMiddle, @NonNull TextView tvMiddleTitle, @NonNull TextView tvVeryHigh,
      @NonNull TextView tvVeryHighTitle, @NonNull LinearLayout veryHighLayout) {
    this.rootView = rootView;
    this.closeLayout = closeLayout;
    this.highLayout = highLayout;
    this.ivHigh = ivHigh;
    this.ivMiddle = ivMiddle;
    this.ivVeryHigh = ivVeryHigh;
    this.middleLayout = middleLayout;
    this.tvHigh = tvHigh;
    this.tvHighTitle = tvHighTitle;
    this.tvMiddle = tvMiddle;
    this.tvMiddleTitle = tvMiddleTitle;
    this.tvVeryHigh = tvVeryHigh;
    this.tvVeryHighTitle = tvVeryHighTitle;
    this.veryHighLayout = veryHighLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySizeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySizeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout parameters that fit it;
    // attachToRoot is false and the view is added by hand below, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(LayoutRes.activity_size_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySizeSettingBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      // Each lookup overwrites id before its check, so with closeLayout present but highLayout
      // absent the block breaks with id equal to ViewIds.highLayout, and the later ids are never
      // checked.
      id = ViewIds.closeLayout;
      // findChildViewById searches below the root, not the root itself, and returns null when
      // rootView is not a ViewGroup; a view found under this id but of another class fails the
      // cast with ClassCastException.
      FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.highLayout;
      LinearLayout highLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (highLayout == null) {
        break missingId;
      }

      id = ViewIds.ivHigh;
      ImageView ivHigh = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivHigh == null) {
        break missingId;
      }

      id = ViewIds.ivMiddle;
      ImageView ivMiddle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMiddle == null) {
        break missingId;
      }

      id = ViewIds.ivVeryHigh;
      ImageView ivVeryHigh = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivVeryHigh == null) {
        break missingId;
      }

      id = ViewIds.middleLayout;
      LinearLayout middleLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (middleLayout == null) {
        break missingId;
      }

      id = ViewIds.tvHigh;
      TextView tvHigh = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHigh == null) {
        break missingId;
      }

      id = ViewIds.tvHighTitle;
      TextView tvHighTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHighTitle == null) {
        break missingId;
      }

      id = ViewIds.tvMiddle;
      TextView tvMiddle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMiddle == null) {
        break missingId;
      }

      id = ViewIds.tvMiddleTitle;
      TextView tvMiddleTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMiddleTitle == null) {
        break missingId;
      }

      id = ViewIds.tvVeryHigh;
      TextView tvVeryHigh = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVeryHigh == null) {
        break missingId;
      }

      id = ViewIds.tvVeryHighTitle;
      TextView tvVeryHighTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVeryHighTitle == null) {
        break missingId;
      }

      id = ViewIds.veryHighLayout;
      LinearLayout veryHighLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (veryHighLayout == null) {
        break missingId;
      }

      return new ActivitySizeSettingBinding((LinearLayout) rootView, closeLayout, highLayout,
          ivHigh, ivMiddle, ivVeryHigh, middleLayout, tvHigh, tvHighTitle, tvMiddle, tvMiddleTitle,
          tvVeryHigh, tvVeryHighTitle, veryHighLayout);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message, and throws its own not-found error if the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
