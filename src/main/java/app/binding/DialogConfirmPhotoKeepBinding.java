/*
 * Gives typed access to the four children of the dialog_confirm_photo_keep layout, two Buttons and
 * two TextViews, under a LinearLayout root. Either inflate variant ends in bind, which finds each
 * child by id and fails fast on the first missing one with a NullPointerException naming it. When
 * all four are found, bind builds the holder.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogConfirmPhotoKeepBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  public DialogConfirmPhotoKeepBinding(@NonNull LinearLayout rootLayout, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull TextView tvContent, @NonNull TextView tvTitle) {
    this.rootLayout = rootLayout;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * Shorthand for inflating with no parent and without attaching.
   */
  @NonNull
  public static DialogConfirmPhotoKeepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmPhotoKeepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    var root = inflater.inflate(LayoutRes.dialog_confirm_photo_keep, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmPhotoKeepBinding bind(@NonNull View rootView) {
    // Lookups use the snake_case ids btn_cancel, btn_confirm, tv_content and tv_title, which fill
    // the camelCase fields.
    int id = ViewIds.btn_cancel;
    missingId: {
      @Nullable Button btnCancel = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnCancel==null) {
        break missingId;
      }

      id = ViewIds.btn_confirm;
      @Nullable Button btnConfirm = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm==null) {
        break missingId;
      }

      id = ViewIds.tv_content;
      @Nullable TextView tvContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContent==null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      @Nullable TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle==null) {
        break missingId;
      }

      // Only reached when all four views exist; the root cast requires a LinearLayout root.
      return new DialogConfirmPhotoKeepBinding((LinearLayout) rootView, btnCancel, btnConfirm, tvContent, tvTitle);
    }
    // Each step sets id before searching, so id names the lookup that just failed.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
