/*
 * Holds direct references to the views of the location dialog layout, so callers can reach them
 * without repeated lookups. Both inflate overloads build LayoutRes.dialog_fragment_location and
 * pass its root to bind. bind looks up every required child by its ViewIds constant and stops at
 * the first one that is absent; otherwise it hands all of them to the constructor. Once built, the
 * object only holds final references, and getRoot returns the top LinearLayout for the caller to
 * attach or display.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.braviro.photo.watermark_camera.view.CustomAddressStripScrollView;

public final class LocationDialogBinding implements ViewBinding {
  /**
   * Top of the view tree; bind casts the passed root to LinearLayout, so the layout's root must be
   * one.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final FrameLayout closeLayout;

  @NonNull
  public final LinearLayout customAddressCards;

  @NonNull
  public final HorizontalScrollView customAddressScroller;

  /**
   * The app's own strip view; bind requires it in the same way as the platform widgets, so a view
   * with ViewIds.customAddressStrip must exist and be assignable to this type.
   */
  @NonNull
  public final CustomAddressStripScrollView customAddressStrip;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final TextView locationAccuracyNotice;

  @NonNull
  public final LinearLayout locationFormat;

  @NonNull
  public final TextView nearbyStatus;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvCity;

  @NonNull
  public final TextView tvHint;

  /**
   * Stores each reference as given and checks nothing; only the bind path guarantees that none of
   * them is null.
   */
  public LocationDialogBinding(@NonNull LinearLayout root, @NonNull FrameLayout closeLayout,
      @NonNull LinearLayout customAddressCards,
      @NonNull HorizontalScrollView customAddressScroller,
      @NonNull CustomAddressStripScrollView customAddressStrip, @NonNull ImageView ivSearch,
      @NonNull TextView locationAccuracyNotice, @NonNull LinearLayout locationFormat,
      @NonNull TextView nearbyStatus, @NonNull LinearLayout progressLayout,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout searchLayout,
      @NonNull RelativeLayout topBar, @NonNull TextView tvCity, @NonNull TextView tvHint) {
    this.root = root;
    this.closeLayout = closeLayout;
    this.customAddressCards = customAddressCards;
    this.customAddressScroller = customAddressScroller;
    this.customAddressStrip = customAddressStrip;
    this.ivSearch = ivSearch;
    this.locationAccuracyNotice = locationAccuracyNotice;
    this.locationFormat = locationFormat;
    this.nearbyStatus = nearbyStatus;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
    this.searchLayout = searchLayout;
    this.topBar = topBar;
    this.tvCity = tvCity;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LocationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container supplies layout params to the root and the root is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // the parent. The call still returns the layout's own root rather than the parent, which is
    // what bind needs.
    View root = inflater.inflate(LayoutRes.dialog_fragment_location, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationDialogBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // missing.
    int id;
    // Each lookup breaks out of this block on null, so reaching the return means all fourteen
    // children were found. Lookups run in field order, so when several views are missing only the
    // first in that order is reported.
    missingId: {
      id = ViewIds.closeLayout;
      // findChildViewById searches below rootView and returns null when no view carries the id. A
      // view of another class with this id fails with ClassCastException on assignment instead of
      // taking the break.
      FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.customAddressCards;
      LinearLayout customAddressCards = ViewBindings.findChildViewById(rootView, id);
      if (customAddressCards == null) {
        break missingId;
      }

      id = ViewIds.customAddressScroller;
      HorizontalScrollView customAddressScroller = ViewBindings.findChildViewById(rootView, id);
      if (customAddressScroller == null) {
        break missingId;
      }

      id = ViewIds.customAddressStrip;
      CustomAddressStripScrollView customAddressStrip = ViewBindings.findChildViewById(rootView, id);
      if (customAddressStrip == null) {
        break missingId;
      }

      id = ViewIds.ivSearch;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = ViewIds.locationAccuracyNotice;
      TextView locationAccuracyNotice = ViewBindings.findChildViewById(rootView, id);
      if (locationAccuracyNotice == null) {
        break missingId;
      }

      id = ViewIds.locationFormat;
      LinearLayout locationFormat = ViewBindings.findChildViewById(rootView, id);
      if (locationFormat == null) {
        break missingId;
      }

      id = ViewIds.nearbyStatus;
      TextView nearbyStatus = ViewBindings.findChildViewById(rootView, id);
      if (nearbyStatus == null) {
        break missingId;
      }

      id = ViewIds.progressLayout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.searchLayout;
      RelativeLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = ViewIds.topBar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = ViewIds.tvCity;
      TextView tvCity = ViewBindings.findChildViewById(rootView, id);
      if (tvCity == null) {
        break missingId;
      }

      id = ViewIds.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new LocationDialogBinding((LinearLayout) rootView, closeLayout, customAddressCards,
          customAddressScroller, customAddressStrip, ivSearch, locationAccuracyNotice,
          locationFormat, nearbyStatus, progressLayout, recyclerView, searchLayout, topBar, tvCity,
          tvHint);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // a readable id instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partially filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
