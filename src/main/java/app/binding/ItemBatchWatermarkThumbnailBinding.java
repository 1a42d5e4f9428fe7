/*
 * Holds the views of the item_batch_watermark_thumbnail layout, whose root is a FrameLayout, so
 * getRoot and the cast in bind use that type. inflate builds the tree and hands it to bind. bind
 * resolves five children by id in order and either returns the holder or throws a
 * NullPointerException naming the first missing id.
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

import app.resources.LayoutRes;
import app.resources.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemBatchWatermarkThumbnailBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final ImageView btnRemove;

  /**
   * A separate FrameLayout from btnRemove, found under its own id; both must exist for bind to
   * succeed.
   */
  @NonNull
  public final FrameLayout deleteTouchTarget;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final FrameLayout thumbnailContainer;

  @NonNull
  public final TextView tvStatus;

  /**
   * Takes views as given; only bind checks that each one was found.
   */
  public ItemBatchWatermarkThumbnailBinding(@NonNull FrameLayout rootLayout,
      @NonNull ImageView btnRemove, @NonNull FrameLayout deleteTouchTarget, @NonNull ImageView ivThumbnail,
      @NonNull FrameLayout thumbnailContainer, @NonNull TextView tvStatus) {
    this.rootLayout = rootLayout;
    this.btnRemove = btnRemove;
    this.deleteTouchTarget = deleteTouchTarget;
    this.ivThumbnail = ivThumbnail;
    this.thumbnailContainer = thumbnailContainer;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemBatchWatermarkThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; a true attachToParent adds the root to parent afterwards through
    // addView.
    var root = inflater.inflate(LayoutRes.item_batch_watermark_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBatchWatermarkThumbnailBinding bind(@NonNull View rootView) {
    int id = ViewIds.btnRemove;
    // The lookups run in field order, and any null result skips the remaining ones.
    missingId: {
      @Nullable ImageView btnRemove = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnRemove==null) {
        break missingId;
      }

      id = ViewIds.deleteTouchTarget;
      @Nullable FrameLayout deleteTouchTarget = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (deleteTouchTarget==null) {
        break missingId;
      }

      id = ViewIds.ivThumbnail;
      @Nullable ImageView ivThumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail==null) {
        break missingId;
      }

      id = ViewIds.thumbnailContainer;
      @Nullable FrameLayout thumbnailContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (thumbnailContainer==null) {
        break missingId;
      }

      id = ViewIds.tvStatus;
      @Nullable TextView tvStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStatus==null) {
        break missingId;
      }

      // The root cast is to FrameLayout here, so this layout's root must be a FrameLayout or a
      // subclass.
      return new ItemBatchWatermarkThumbnailBinding((FrameLayout) rootView, btnRemove, deleteTouchTarget, ivThumbnail, thumbnailContainer, tvStatus);
    }
    // Builds the error from the last id tried, which is the one that returned null.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
