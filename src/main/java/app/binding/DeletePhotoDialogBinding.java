/*
 * Builds the delete-photo dialog's view tree and exposes its root layout, two buttons and two text
 * views as final fields. The one-argument inflate forwards to the three-argument form with no
 * parent and no attaching, and both paths end in bind. bind resolves cancel, confirm, content and
 * title in that order and throws on the first one absent, so a returned binding never holds a null
 * view.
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

public final class DeletePhotoDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView titleText;

  public DeletePhotoDialogBinding(@NonNull LinearLayout rootLayout, @NonNull Button cancelButton,
      @NonNull Button confirmButton, @NonNull TextView contentText, @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.contentText = contentText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DeletePhotoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to generate layout params from, so the root's
    // layout attributes in the XML are not applied until the view is added somewhere that supplies
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeletePhotoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.dialog_delete_photo, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; the inflated root is appended
      // as the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeletePhotoDialogBinding bind(@NonNull View rootView) {
    // Records the id being looked up so the error message after a break names the failed view.
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      id = ViewIds.btn_cancel;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = ViewIds.btn_confirm;
      Button confirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = ViewIds.tv_content;
      TextView contentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = ViewIds.tv_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with ClassCastException if the layout's top element
      // is some other type.
      return new DeletePhotoDialogBinding((LinearLayout) rootView, cancelButton, confirmButton,
          contentText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported; if both buttons were absent the message would name
    // btn_cancel alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
