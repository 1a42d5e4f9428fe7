/*
 * Binds one search result row. inflate builds LayoutRes.search_location_item_layout with the
 * caller's parent and hands the root to bind, which requires both text views and throws if either
 * is missing. Only the three-argument inflate exists, so callers always state a parent and whether
 * to attach.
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

public final class SearchLocationItemBinding implements ViewBinding {

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvLocationDetail;

  public SearchLocationItemBinding(@NonNull LinearLayout root, @NonNull TextView tvLocation,
      @NonNull TextView tvLocationDetail) {
    this.root = root;
    this.tvLocation = tvLocation;
    this.tvLocationDetail = tvLocationDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchLocationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the row's own root; attaching afterwards needs a non-null
    // parent, or addView throws NullPointerException.
    View root = inflater.inflate(LayoutRes.search_location_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchLocationItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child view that is missing.
    int id;
    // For example, if tvLocation is found but tvLocationDetail is not, the break leaves id at
    // ViewIds.tvLocationDetail and the exception names that resource.
    missingId: {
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

      // The cast requires the root to be a LinearLayout.
      return new SearchLocationItemBinding((LinearLayout) rootView, tvLocation, tvLocationDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
