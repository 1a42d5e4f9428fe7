/*
 * Gives typed access to fourteen views of the dialog_fragment_markwater_list layout, among them a
 * HorizontalScrollView, a RecyclerView, a WatermarkCategoryTabLayout and a ViewPager2. inflate
 * turns the layout into views and passes the root to bind. bind walks the ids one by one, and the
 * constructor runs only once every lookup has succeeded. If any view is absent, bind throws a
 * NullPointerException naming the first absent id, so a layout edit that drops or renames one of
 * these ids fails at bind time rather than at first use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.WatermarkCategoryTabLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogFragmentMarkwaterListBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts it to LinearLayout only when building the instance,
   * after all fourteen lookups.
   */
  public final LinearLayout rootView;

  public final ImageButton clearSearch;

  public final FrameLayout closeLayout;

  public final ImageView ivNoWatermark;

  public final LinearLayout recentItems;

  public final LinearLayout recentRow;

  public final HorizontalScrollView recentScroll;

  public final TextView recentTitle;

  public final TextView resultsTitle;

  public final LinearLayout searchBox;

  public final TextView searchEmpty;

  public final EditText searchInput;

  public final RecyclerView searchResults;

  public final WatermarkCategoryTabLayout tabLayout;

  public final ViewPager2 viewPager;

  public DialogFragmentMarkwaterListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton clearSearch, @NonNull FrameLayout closeLayout,
      @NonNull ImageView ivNoWatermark, @NonNull LinearLayout recentItems,
      @NonNull LinearLayout recentRow, @NonNull HorizontalScrollView recentScroll,
      @NonNull TextView recentTitle, @NonNull TextView resultsTitle, @NonNull LinearLayout searchBox,
      @NonNull TextView searchEmpty, @NonNull EditText searchInput,
      @NonNull RecyclerView searchResults, @NonNull WatermarkCategoryTabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.clearSearch = clearSearch;
    this.closeLayout = closeLayout;
    this.ivNoWatermark = ivNoWatermark;
    this.recentItems = recentItems;
    this.recentRow = recentRow;
    this.recentScroll = recentScroll;
    this.recentTitle = recentTitle;
    this.resultsTitle = resultsTitle;
    this.searchBox = searchBox;
    this.searchEmpty = searchEmpty;
    this.searchInput = searchInput;
    this.searchResults = searchResults;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentMarkwaterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root for that container
    // without adding it; the addView below does the attaching, which needs a non-null parent.
    View root = inflater.inflate(LayoutRes.dialog_fragment_markwater_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentMarkwaterListBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      // This is the first lookup, and a rootView that is not a ViewGroup yields null here, so the
      // error then names clearSearch.
      id = ViewIds.clearSearch;
      ImageButton clearSearch = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (clearSearch == null) {
        break missingId;
      }

      id = ViewIds.closeLayout;
      FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.ivNoWatermark;
      ImageView ivNoWatermark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivNoWatermark == null) {
        break missingId;
      }

      id = ViewIds.recentItems;
      LinearLayout recentItems = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (recentItems == null) {
        break missingId;
      }

      id = ViewIds.recentRow;
      LinearLayout recentRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (recentRow == null) {
        break missingId;
      }

      id = ViewIds.recentScroll;
      // Each lookup is cast to its field's type; a view found under the id but of another class
      // throws ClassCastException before reaching the null check.
      HorizontalScrollView recentScroll = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (recentScroll == null) {
        break missingId;
      }

      id = ViewIds.recentTitle;
      TextView recentTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (recentTitle == null) {
        break missingId;
      }

      id = ViewIds.resultsTitle;
      TextView resultsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resultsTitle == null) {
        break missingId;
      }

      id = ViewIds.searchBox;
      LinearLayout searchBox = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = ViewIds.searchEmpty;
      TextView searchEmpty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (searchEmpty == null) {
        break missingId;
      }

      id = ViewIds.searchInput;
      EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ViewIds.searchResults;
      RecyclerView searchResults = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      // tab_layout and view_pager are the resource ids behind the fields tabLayout and viewPager;
      // the names differ, so a rename must touch both.
      id = ViewIds.tab_layout;
      WatermarkCategoryTabLayout tabLayout = (WatermarkCategoryTabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = ViewIds.view_pager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order; several neighbours share
      // a type, such as recentTitle, resultsTitle and searchEmpty, all TextView, so a swap would
      // still compile.
      return new DialogFragmentMarkwaterListBinding((LinearLayout) rootView, clearSearch,
          closeLayout, ivNoWatermark, recentItems, recentRow, recentScroll, recentTitle,
          resultsTitle, searchBox, searchEmpty, searchInput, searchResults, tabLayout, viewPager);
    }
    // id still holds the id of the view that was not found; for example it is ViewIds.searchInput
    // when the ten lookups before it succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
