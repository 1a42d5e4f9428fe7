/*
 * Wraps the layout activity_local_album_selection_preview, whose root is itself a ViewPager2. bind
 * therefore makes no child lookups: it casts the given root and stores it twice, as rootView and
 * as pager. inflate builds the tree and then defers to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.LayoutRes;
import androidx.viewbinding.ViewBinding;

public final class ActivityLocalAlbumSelectionPreviewBinding implements ViewBinding {
  @NonNull
  public final ViewPager2 rootView;

  @NonNull
  public final ViewPager2 pager;

  public ActivityLocalAlbumSelectionPreviewBinding(@NonNull ViewPager2 rootView,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ViewPager2 getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalAlbumSelectionPreviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalAlbumSelectionPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.activity_local_album_selection_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalAlbumSelectionPreviewBinding bind(@NonNull View rootView) {
    // With no lookup to fail on, a null root would otherwise pass the cast and be stored in both
    // fields. The message is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast throws ClassCastException if the root is not a ViewPager2. pager and rootView then
    // refer to the same object.
    ViewPager2 pager = (ViewPager2) rootView;

    return new ActivityLocalAlbumSelectionPreviewBinding((ViewPager2) rootView, pager);
  }
}
