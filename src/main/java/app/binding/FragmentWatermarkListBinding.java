/*
 * Binds the fragment_watermark_list layout, exposing its LinearLayout root, a
 * HorizontalScrollView, a LinearLayout and a RecyclerView as final fields. inflate creates the
 * view tree and passes it to bind. bind resolves the three children by id and throws a
 * NullPointerException naming the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentWatermarkListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout industryFilterItems;

  @NonNull
  public final HorizontalScrollView industryFilters;

  @NonNull
  public final RecyclerView recyclerView;

  public FragmentWatermarkListBinding(@NonNull LinearLayout rootLayout,
      @NonNull LinearLayout industryFilterItems, @NonNull HorizontalScrollView industryFilters,
      @NonNull RecyclerView recyclerView) {
    this.rootLayout = rootLayout;
    this.industryFilterItems = industryFilterItems;
    this.industryFilters = industryFilters;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentWatermarkListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; adding to parent happens below, and
    // only when attachToParent is true.
    var root = inflater.inflate(LayoutRes.fragment_watermark_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWatermarkListBinding bind(@NonNull View rootView) {
    // industryFilterItems is searched first, so when several ids are missing, the error names this
    // one.
    int id = ViewIds.industryFilterItems;
    missingId: {
      @Nullable LinearLayout industryFilterItems = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (industryFilterItems==null) {
        break missingId;
      }

      id = ViewIds.industryFilters;
      @Nullable HorizontalScrollView industryFilters = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (industryFilters==null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      @Nullable RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView==null) {
        break missingId;
      }

      // All three children were found; the root view must be a LinearLayout for this cast.
      return new FragmentWatermarkListBinding((LinearLayout) rootView, industryFilterItems, industryFilters, recyclerView);
    }
    // The message carries the full resource name of the id that failed, not its raw integer value.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
