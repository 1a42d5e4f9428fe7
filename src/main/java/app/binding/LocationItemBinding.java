/*
 * Binds the three child views of a list-item layout, an ImageView and two TextViews, to typed
 * fields. inflate builds the layout unattached, adds it to the parent only on request and then
 * calls bind. bind either returns an instance with all three references or throws naming the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class LocationItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView ivSelect;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvLocationDetail;

  /**
   * Takes the views as given; only bind checks them for null.
   */
  public LocationItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivSelect,
      @NonNull TextView tvLocation, @NonNull TextView tvLocationDetail) {
    this.rootView = rootView;
    this.ivSelect = ivSelect;
    this.tvLocation = tvLocation;
    this.tvLocationDetail = tvLocationDetail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes the layout params; attaching happens through
    // addView below, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(LayoutRes.location_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationItemBinding bind(@NonNull View rootView) {
      // Stops at the first missing child; id then holds its resource id
      int id;
      missingId: {
          // Lookups run in field order, so if both ivSelect and tvLocation are missing the error
          // names ivSelect.
          id = ViewIds.ivSelect;
          ImageView ivSelect = ViewBindings.findChildViewById(rootView, id);
          if (ivSelect == null) {
              break missingId;
          }
          id = ViewIds.tvLocation;
          TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
          if (tvLocation == null) {
              break missingId;
          }
          id = ViewIds.tvLocationDetail;
          TextView tvLocationDetail = ViewBindings.findChildViewById(rootView, id);
          if (tvLocationDetail == null) {
              break missingId;
          }
          // The root must be a FrameLayout; any other root type throws a ClassCastException at
          // this cast.
          return new LocationItemBinding((FrameLayout) rootView, ivSelect, tvLocation, tvLocationDetail);
      }
      // Resolves the failed id to its resource name for the message, e.g. one ending in
      // id/tvLocationDetail.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
