/*
 * Inflates or wraps the collage photo item layout and resolves four required child views into
 * final fields, so callers reach them without repeated lookups. inflate builds the view tree
 * detached from the parent, optionally adds it, and always finishes through bind, which is where
 * views are found and checked. bind looks up each id in a fixed order and either returns a fully
 * populated binding or throws naming the first id it could not find.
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

public final class CollagePhotoItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final FrameLayout deleteTouchTarget;

  @NonNull
  public final ImageView photoImage;

  @NonNull
  public final TextView orderText;

  public CollagePhotoItemBinding(@NonNull FrameLayout rootLayout, @NonNull TextView deleteButton,
      @NonNull FrameLayout deleteTouchTarget, @NonNull ImageView photoImage,
      @NonNull TextView orderText) {
    this.rootLayout = rootLayout;
    this.deleteButton = deleteButton;
    this.deleteTouchTarget = deleteTouchTarget;
    this.photoImage = photoImage;
    this.orderText = orderText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CollagePhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately lets the parent supply layout params while
    // keeping the attach step explicit; when attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(LayoutRes.item_collage_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollagePhotoItemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names exactly the view that was
    // missing.
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      id = ViewIds.btnDelete;
      TextView deleteButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = ViewIds.deleteTouchTarget;
      FrameLayout deleteTouchTarget = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (deleteTouchTarget == null) {
        break missingId;
      }

      id = ViewIds.ivPhoto;
      ImageView photoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (photoImage == null) {
        break missingId;
      }

      id = ViewIds.tvOrder;
      TextView orderText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (orderText == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a FrameLayout throws
      // ClassCastException even when all four children were found.
      return new CollagePhotoItemBinding((FrameLayout) rootView, deleteButton, deleteTouchTarget,
          photoImage, orderText);
    }
    // Turns the numeric id into its resource name in package:type/entry form, so a missing delete
    // button reports the name of ViewIds.btnDelete rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
