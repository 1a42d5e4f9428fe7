/*
 * Holds final references to the three child views of the layout LayoutRes.item_local_album_folder
 * plus its LinearLayout root. inflate builds the tree and hands the root to bind, which finds each
 * child by id and passes them to the constructor, or throws naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.braviro.photo.watermark_camera.view.RoundCornerImageView;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class LocalAlbumFolderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RoundCornerImageView ivCover;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvFolderName;

  /**
   * Stores references only; views are tied to rootView only when supplied by bind.
   */
  public LocalAlbumFolderBinding(@NonNull LinearLayout rootView,
      @NonNull RoundCornerImageView ivCover, @NonNull ImageView ivSelected,
      @NonNull TextView tvFolderName) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.ivSelected = ivSelected;
    this.tvFolderName = tvFolderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalAlbumFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with parent passed for layout parameters; when attachToParent is true it
    // is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(LayoutRes.item_local_album_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalAlbumFolderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Lookups stop at the first null; for example, with ivCover and tvFolderName both absent, the
    // message names ivCover.
    missingId: {
      id = ViewIds.ivCover;
      RoundCornerImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = ViewIds.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = ViewIds.tvFolderName;
      TextView tvFolderName = ViewBindings.findChildViewById(rootView, id);
      if (tvFolderName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three children are found, so a root of
      // another type throws ClassCastException here.
      return new LocalAlbumFolderBinding((LinearLayout) rootView, ivCover, ivSelected,
          tvFolderName);
    }
    // Reached only by a break, so id holds the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
