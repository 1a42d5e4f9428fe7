/*
 * Binds the project-record watermark layout to typed fields: inflate builds the tree from
 * LayoutRes.watermark_project_record_pp_layout and passes it to bind, which finds eight child
 * views and wraps them with the root LinearLayout in one instance. The fields are public and
 * final, so the instance is a fixed set of references into one view tree and holds no other state.
 * bind either returns a binding with every field filled or throws, so a returned object never
 * carries a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProjectRecordPpBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final FrameLayout brandContainer;

  @NonNull
  public final FrameLayout brandPlaceholder;

  @NonNull
  public final TextView brandPlaceholderLabel;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView ivBrandImage;

  @NonNull
  public final TextView tvProjectName;

  /**
   * Stores whatever views it is given and checks nothing; only the bind path makes sure they are
   * non-null and come from the same tree.
   */
  public ProjectRecordPpBinding(@NonNull LinearLayout root, @NonNull LinearLayout bottomLayout,
      @NonNull FrameLayout brandContainer, @NonNull FrameLayout brandPlaceholder,
      @NonNull TextView brandPlaceholderLabel, @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout headerLayout, @NonNull ImageView ivBrandImage,
      @NonNull TextView tvProjectName) {
    this.root = root;
    this.bottomLayout = bottomLayout;
    this.brandContainer = brandContainer;
    this.brandPlaceholder = brandPlaceholder;
    this.brandPlaceholderLabel = brandPlaceholderLabel;
    this.contentLayout = contentLayout;
    this.headerLayout = headerLayout;
    this.ivBrandImage = ivBrandImage;
    this.tvProjectName = tvProjectName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProjectRecordPpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // bind later casts this root to LinearLayout, so the layout's top-level element has to be a
    // LinearLayout or bind fails with ClassCastException.
    View root = inflater.inflate(LayoutRes.watermark_project_record_pp_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectRecordPpBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below and stop at the first missing view. For example, if
    // brandContainer is absent, bind never looks for brandPlaceholder and reports brandContainer's
    // name.
    missingId: {
      id = ViewIds.bottomLayout;
      // Each cast assumes the found view has the declared widget type. A view with the right ID
      // but another class raises ClassCastException instead of the missing-view error.
      LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ViewIds.brandContainer;
      FrameLayout brandContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (brandContainer == null) {
        break missingId;
      }

      id = ViewIds.brandPlaceholder;
      FrameLayout brandPlaceholder = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (brandPlaceholder == null) {
        break missingId;
      }

      id = ViewIds.brandPlaceholderLabel;
      TextView brandPlaceholderLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (brandPlaceholderLabel == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.headerLayout;
      LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ViewIds.ivBrandImage;
      ImageView ivBrandImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBrandImage == null) {
        break missingId;
      }

      id = ViewIds.tvProjectName;
      TextView tvProjectName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvProjectName == null) {
        break missingId;
      }

      return new ProjectRecordPpBinding((LinearLayout) rootView, bottomLayout, brandContainer, brandPlaceholder,
          brandPlaceholderLabel, contentLayout, headerLayout, ivBrandImage, tvProjectName);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the exception
    // message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
