/*
 * Binds the location format dialog layout, LayoutRes.dialog_fragment_location_format, to typed
 * fields. Either inflate overload builds the view tree and passes its root to bind. bind finds the
 * seven required children by ViewIds constant and throws on the first one missing; the constructor
 * then just stores the references. The fields are final, so each inflated tree needs its own
 * binding.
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
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class LocationFormatDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final FrameLayout closeLayout;

  @NonNull
  public final FrameLayout customLayout;

  @NonNull
  public final ImageView ivCustomSelected;

  @NonNull
  public final ImageView ivNoShowCity;

  @NonNull
  public final FrameLayout notShowCityLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvCustom;

  /**
   * Performs no validation, so a caller other than bind must supply non-null views itself.
   */
  public LocationFormatDialogBinding(@NonNull LinearLayout root,
      @NonNull FrameLayout closeLayout, @NonNull FrameLayout customLayout,
      @NonNull ImageView ivCustomSelected, @NonNull ImageView ivNoShowCity,
      @NonNull FrameLayout notShowCityLayout, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvCustom) {
    this.root = root;
    this.closeLayout = closeLayout;
    this.customLayout = customLayout;
    this.ivCustomSelected = ivCustomSelected;
    this.ivNoShowCity = ivNoShowCity;
    this.notShowCityLayout = notShowCityLayout;
    this.recyclerView = recyclerView;
    this.tvCustom = tvCustom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LocationFormatDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, which leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationFormatDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.dialog_fragment_location_format, parent, false);
    // parent must be non-null here; if attachToParent is true and parent is null, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationFormatDialogBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks to the throw below, with id still set to that view's id.
    // closeLayout is checked first and tvCustom last.
    missingId: {
      id = ViewIds.closeLayout;
      FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.customLayout;
      FrameLayout customLayout = ViewBindings.findChildViewById(rootView, id);
      if (customLayout == null) {
        break missingId;
      }

      id = ViewIds.ivCustomSelected;
      ImageView ivCustomSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomSelected == null) {
        break missingId;
      }

      id = ViewIds.ivNoShowCity;
      ImageView ivNoShowCity = ViewBindings.findChildViewById(rootView, id);
      if (ivNoShowCity == null) {
        break missingId;
      }

      id = ViewIds.notShowCityLayout;
      FrameLayout notShowCityLayout = ViewBindings.findChildViewById(rootView, id);
      if (notShowCityLayout == null) {
        break missingId;
      }

      // LocationDialogBinding uses the same ViewIds.recyclerView constant. The lookup only
      // searches under this rootView, so the two layouts do not clash.
      id = ViewIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.tvCustom;
      TextView tvCustom = ViewBindings.findChildViewById(rootView, id);
      if (tvCustom == null) {
        break missingId;
      }

      // Requires the inflated root to be a LinearLayout; any other root gives ClassCastException.
      return new LocationFormatDialogBinding((LinearLayout) rootView, closeLayout, customLayout,
          ivCustomSelected, ivNoShowCity, notShowCityLayout, recyclerView, tvCustom);
    }
    // Converts the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
