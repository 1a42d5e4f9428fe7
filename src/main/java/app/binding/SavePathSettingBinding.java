/*
 * Binds the save path settings screen, LayoutRes.activity_save_path_setting, to typed references.
 * These cover its close control and the photo and video path rows with their text views. Inflation
 * always ends in bind, which requires all five children and a LinearLayout root. The first absent
 * child aborts with a NullPointerException that names its resource id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class SavePathSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final FrameLayout closeLayout;

  /**
   * bind does not check that this view sits inside photoPathLayout, only that a view with its id
   * exists somewhere below the root.
   */
  @NonNull
  public final TextView photoPath;

  @NonNull
  public final LinearLayout photoPathLayout;

  @NonNull
  public final TextView videoPath;

  @NonNull
  public final LinearLayout videoPathLayout;

  public SavePathSettingBinding(@NonNull LinearLayout root, @NonNull FrameLayout closeLayout,
      @NonNull TextView photoPath, @NonNull LinearLayout photoPathLayout,
      @NonNull TextView videoPath, @NonNull LinearLayout videoPathLayout) {
    this.root = root;
    this.closeLayout = closeLayout;
    this.photoPath = photoPath;
    this.photoPathLayout = photoPathLayout;
    this.videoPath = videoPath;
    this.videoPathLayout = videoPathLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SavePathSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SavePathSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.activity_save_path_setting, parent, false);
    // The root is added only after inflation, so the inflate call itself always returns the
    // layout's root. When this flag is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavePathSettingBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup jumps past the return to the throw, leaving id set to the id that failed.
    missingId: {
      id = ViewIds.closeLayout;
      FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.photoPath;
      TextView photoPath = ViewBindings.findChildViewById(rootView, id);
      if (photoPath == null) {
        break missingId;
      }

      id = ViewIds.photoPathLayout;
      LinearLayout photoPathLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoPathLayout == null) {
        break missingId;
      }

      id = ViewIds.videoPath;
      TextView videoPath = ViewBindings.findChildViewById(rootView, id);
      if (videoPath == null) {
        break missingId;
      }

      id = ViewIds.videoPathLayout;
      LinearLayout videoPathLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoPathLayout == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException if the layout's root is of another type.
      return new SavePathSettingBinding((LinearLayout) rootView, closeLayout, photoPath,
          photoPathLayout, videoPath, videoPathLayout);
    }
    // Resolves the failed id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
