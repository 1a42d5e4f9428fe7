/*
 * Binds the crop activity layout: a RelativeLayout root holding a CropImageView from the cropper
 * library and two ImageView controls. inflate creates the layout and passes its root to bind,
 * which finds the three children in order and throws on the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.canhub.cropper.CropImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class CropActivityBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CropImageView cropImageView;

  /**
   * The field names differ from the ids bind searches for: cancelImage comes from ViewIds.ivCancel
   * and okImage from ViewIds.ivOk. A missing-view message therefore names the id, not the field.
   */
  @NonNull
  public final ImageView cancelImage;

  @NonNull
  public final ImageView okImage;

  public CropActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull CropImageView cropImageView, @NonNull ImageView cancelImage,
      @NonNull ImageView okImage) {
    this.rootView = rootView;
    this.cropImageView = cropImageView;
    this.cancelImage = cancelImage;
    this.okImage = okImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here keeps the returned view as the layout root, and the manual addView below attaches
    // it. A null parent with attachToParent true makes that call throw.
    View root = inflater.inflate(LayoutRes.activity_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = ViewIds.cropImageView;
      CropImageView cropImageView = (CropImageView) ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = ViewIds.ivCancel;
      ImageView cancelImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelImage == null) {
        break missingId;
      }

      id = ViewIds.ivOk;
      ImageView okImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (okImage == null) {
        break missingId;
      }

      // Only reached once all three lookups succeed; casting the root to RelativeLayout fails with
      // ClassCastException for any other root type.
      return new CropActivityBinding((RelativeLayout) rootView, cropImageView, cancelImage,
          okImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
