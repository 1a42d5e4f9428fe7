/*
 * Binds a local album grid item: a FrameLayout root with a thumbnail ImageView, a selection touch
 * target, selection-number and video TextViews, and a plain View used as an overlay. The
 * three-argument inflate creates the item and calls bind. bind resolves the five children by id in
 * order and throws, naming the first one missing. Every field is set once and never reassigned.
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

public final class LocalAlbumItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final FrameLayout selectionTouchTarget;

  @NonNull
  public final TextView tvSelectionNumber;

  @NonNull
  public final TextView tvVideo;

  /**
   * Kept as a plain View, so bind stores whatever view carries this id without a cast, and any
   * widget type is accepted.
   */
  @NonNull
  public final View videoDisabledOverlay;

  public LocalAlbumItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivThumb,
      @NonNull FrameLayout selectionTouchTarget, @NonNull TextView tvSelectionNumber,
      @NonNull TextView tvVideo, @NonNull View videoDisabledOverlay) {
    this.rootView = rootView;
    this.ivThumb = ivThumb;
    this.selectionTouchTarget = selectionTouchTarget;
    this.tvSelectionNumber = tvSelectionNumber;
    this.tvVideo = tvVideo;
    this.videoDisabledOverlay = videoDisabledOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item root itself, which bind requires. The
    // parent only provides LayoutParams unless attachToParent asks for addView.
    View root = inflater.inflate(LayoutRes.item_local_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalAlbumItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // Example: if the layout lacks tvVideo, the first three lookups succeed and id becomes
    // ViewIds.tvVideo. The break then skips videoDisabledOverlay, and the exception carries the
    // resource name of ViewIds.tvVideo.
    missingId: {
      id = ViewIds.ivThumb;
      ImageView ivThumb = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      id = ViewIds.selectionTouchTarget;
      FrameLayout selectionTouchTarget = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (selectionTouchTarget == null) {
        break missingId;
      }

      id = ViewIds.tvSelectionNumber;
      TextView tvSelectionNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSelectionNumber == null) {
        break missingId;
      }

      id = ViewIds.tvVideo;
      TextView tvVideo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVideo == null) {
        break missingId;
      }

      id = ViewIds.videoDisabledOverlay;
      View videoDisabledOverlay = ViewBindings.findChildViewById(rootView, id);
      if (videoDisabledOverlay == null) {
        break missingId;
      }

      return new LocalAlbumItemBinding((FrameLayout) rootView, ivThumb, selectionTouchTarget,
          tvSelectionNumber, tvVideo, videoDisabledOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
