/*
 * Holds typed references to the nine child views of the dialog_batch_modify layout plus its
 * LinearLayout root. Only one inflate method is offered, taking a parent and an attach flag; it
 * inflates the layout and hands the root to bind. bind looks the children up by id in declaration
 * order and stops at the first one absent, throwing a NullPointerException that names it.
 * Otherwise it builds the holder, with each field set once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogBatchModifyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnClose;

  /**
   * Though named like a button, it is bound as a TextView, as are btnPreview and btnReset, so the
   * layout's view under that id must be a TextView or a subclass.
   */
  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnPreview;

  @NonNull
  public final TextView btnReset;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView footerHint;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView title;

  public DialogBatchModifyBinding(@NonNull LinearLayout rootLayout,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnClose, @NonNull TextView btnConfirm,
      @NonNull TextView btnPreview, @NonNull TextView btnReset, @NonNull LinearLayout content,
      @NonNull TextView footerHint, @NonNull ScrollView scrollView, @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.btnPreview = btnPreview;
    this.btnReset = btnReset;
    this.content = content;
    this.footerHint = footerHint;
    this.scrollView = scrollView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DialogBatchModifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params without attaching; a true attachToParent then adds
    // the root through addView, so the returned binding's root is already inside parent.
    var root = inflater.inflate(LayoutRes.dialog_batch_modify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBatchModifyBinding bind(@NonNull View rootView) {
    int id = ViewIds.btnBack;
    // The labeled block lets each failed lookup jump past the constructor call to the shared error
    // path, with id still naming the view that was missing.
    missingId: {
      @Nullable ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnBack==null) {
        break missingId;
      }

      id = ViewIds.btnClose;
      @Nullable ImageButton btnClose = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnClose==null) {
        break missingId;
      }

      id = ViewIds.btnConfirm;
      @Nullable TextView btnConfirm = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm==null) {
        break missingId;
      }

      id = ViewIds.btnPreview;
      @Nullable TextView btnPreview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnPreview==null) {
        break missingId;
      }

      id = ViewIds.btnReset;
      @Nullable TextView btnReset = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnReset==null) {
        break missingId;
      }

      id = ViewIds.content;
      @Nullable LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (content==null) {
        break missingId;
      }

      id = ViewIds.footerHint;
      @Nullable TextView footerHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerHint==null) {
        break missingId;
      }

      // The scrollView field is read from the id scroll_view.
      id = ViewIds.scroll_view;
      @Nullable ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView==null) {
        break missingId;
      }

      id = ViewIds.title;
      @Nullable TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title==null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view; the root must be a LinearLayout for the
      // cast to succeed.
      return new DialogBatchModifyBinding((LinearLayout) rootView, btnBack, btnClose, btnConfirm,
          btnPreview, btnReset, content, footerHint, scrollView, title);
    }
    // Example: if btnPreview is absent, id still equals ViewIds.btnPreview here and the message
    // ends with that id's resource name; btnReset and the later ids are never searched.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
