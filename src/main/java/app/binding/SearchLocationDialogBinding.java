/*
 * Wraps the search-location dialog layout. inflate builds the view tree from
 * LayoutRes.dialog_fragment_search_location and passes its root to bind. bind looks up nine
 * required children by ID and either returns a binding holding all of them or throws. The
 * one-argument inflate is the unparented, unattached form of the three-argument one, and bind also
 * works on a tree inflated elsewhere.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public final class SearchLocationDialogBinding implements ViewBinding {

  /**
   * Root of the layout; bind casts the given view to RelativeLayout, so a root of any other type
   * throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final FrameLayout deleteLayout;

  /**
   * Bound from ViewIds.etSearch, so the field name and the layout ID differ; search by the ID when
   * changing the layout.
   */
  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final LinearLayout showInputLayout;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvInput;

  /**
   * Stores the views as given without checking them; bind is the path that ensures every argument
   * was found.
   */
  public SearchLocationDialogBinding(@NonNull RelativeLayout root,
      @NonNull FrameLayout deleteLayout, @NonNull EditText searchInput,
      @NonNull ImageView ivDelete, @NonNull ImageView ivSearch, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout searchLayout, @NonNull LinearLayout showInputLayout,
      @NonNull TextView tvCancel, @NonNull TextView tvInput) {
    this.root = root;
    this.deleteLayout = deleteLayout;
    this.searchInput = searchInput;
    this.ivDelete = ivDelete;
    this.ivSearch = ivSearch;
    this.recyclerView = recyclerView;
    this.searchLayout = searchLayout;
    this.showInputLayout = showInputLayout;
    this.tvCancel = tvCancel;
    this.tvInput = tvInput;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchLocationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchLocationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the returned View is the layout root itself rather
    // than the parent, while a non-null parent still supplies layout parameters; attaching is then
    // done by hand below.
    View root = inflater.inflate(LayoutRes.dialog_fragment_search_location, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchLocationDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that was not
    // found; lookups run in this order, so if deleteLayout and tvInput are both missing only
    // deleteLayout is reported.
    missingId: {
      id = ViewIds.deleteLayout;
      FrameLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = ViewIds.etSearch;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ViewIds.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = ViewIds.ivSearch;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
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

      id = ViewIds.showInputLayout;
      LinearLayout showInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (showInputLayout == null) {
        break missingId;
      }

      id = ViewIds.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = ViewIds.tvInput;
      TextView tvInput = ViewBindings.findChildViewById(rootView, id);
      if (tvInput == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null views.
      return new SearchLocationDialogBinding((RelativeLayout) rootView, deleteLayout, searchInput,
          ivDelete, ivSearch, recyclerView, searchLayout, showInputLayout, tvCancel, tvInput);
    }
    // getResourceName turns the stored numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
