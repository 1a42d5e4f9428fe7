/*
 * Binds the video size setting screen. inflate builds LayoutRes.activity_video_size_setting, and
 * bind looks up seven required children and returns a binding whose final fields hold them. Apart
 * from closeLayout, the views pair up by name: a layout, an icon and a title each for high and
 * very high. The binding only exposes them and sets no listeners or state.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class VideoSizeSettingBinding implements ViewBinding {

  /**
   * Root of the layout; bind casts the given view to LinearLayout, so another root type throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final FrameLayout closeLayout;

  @NonNull
  public final LinearLayout highLayout;

  @NonNull
  public final ImageView ivHigh;

  @NonNull
  public final ImageView ivVeryHigh;

  @NonNull
  public final TextView tvHighTitle;

  @NonNull
  public final TextView tvVeryHighTitle;

  @NonNull
  public final LinearLayout veryHighLayout;

  /**
   * Assigns the views as given; only bind checks that each was found.
   */
  public VideoSizeSettingBinding(@NonNull LinearLayout root, @NonNull FrameLayout closeLayout,
      @NonNull LinearLayout highLayout, @NonNull ImageView ivHigh, @NonNull ImageView ivVeryHigh,
      @NonNull TextView tvHighTitle, @NonNull TextView tvVeryHighTitle,
      @NonNull LinearLayout veryHighLayout) {
    this.root = root;
    this.closeLayout = closeLayout;
    this.highLayout = highLayout;
    this.ivHigh = ivHigh;
    this.ivVeryHigh = ivVeryHigh;
    this.tvHighTitle = tvHighTitle;
    this.tvVeryHighTitle = tvVeryHighTitle;
    this.veryHighLayout = veryHighLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static VideoSizeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_* attributes are not turned into layout parameters, so the
    // container the caller later adds it to decides them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoSizeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the return is this layout's root rather than the parent; the parent,
    // if given, still supplies layout parameters.
    View root = inflater.inflate(LayoutRes.activity_video_size_setting, parent, false);
    // Attaching requires a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoSizeSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child view that is missing.
    int id;
    // id is set before every lookup so that a break reports the first missing view in this order,
    // closeLayout first and veryHighLayout last.
    missingId: {
      id = ViewIds.closeLayout;
      FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.highLayout;
      LinearLayout highLayout = ViewBindings.findChildViewById(rootView, id);
      if (highLayout == null) {
        break missingId;
      }

      id = ViewIds.ivHigh;
      ImageView ivHigh = ViewBindings.findChildViewById(rootView, id);
      if (ivHigh == null) {
        break missingId;
      }

      id = ViewIds.ivVeryHigh;
      ImageView ivVeryHigh = ViewBindings.findChildViewById(rootView, id);
      if (ivVeryHigh == null) {
        break missingId;
      }

      id = ViewIds.tvHighTitle;
      TextView tvHighTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHighTitle == null) {
        break missingId;
      }

      id = ViewIds.tvVeryHighTitle;
      TextView tvVeryHighTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVeryHighTitle == null) {
        break missingId;
      }

      id = ViewIds.veryHighLayout;
      LinearLayout veryHighLayout = ViewBindings.findChildViewById(rootView, id);
      if (veryHighLayout == null) {
        break missingId;
      }

      return new VideoSizeSettingBinding((LinearLayout) rootView, closeLayout, highLayout, ivHigh,
          ivVeryHigh, tvHighTitle, tvVeryHighTitle, veryHighLayout);
    }
    // The resource name, not the numeric ID, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
