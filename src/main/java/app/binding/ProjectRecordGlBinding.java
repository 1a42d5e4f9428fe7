/*
 * Binds LayoutRes.project_record_gl_layout to its LinearLayout root and four required child views.
 * The only inflate overload takes a parent and an attach flag. It inflates without attaching,
 * optionally adds the root to the parent, then calls bind. bind looks up the children and throws
 * NullPointerException naming the first one absent.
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

public final class ProjectRecordGlBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout topLayout;

  @NonNull
  public final TextView tvName;

  public ProjectRecordGlBinding(@NonNull LinearLayout root, @NonNull LinearLayout bottomLayout,
      @NonNull LinearLayout contentLayout, @NonNull FrameLayout topLayout,
      @NonNull TextView tvName) {
    this.root = root;
    this.bottomLayout = bottomLayout;
    this.contentLayout = contentLayout;
    this.topLayout = topLayout;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * There is no overload without a parent here, so a caller with no container passes null
   * explicitly, and attachToParent must then be false.
   */
  @NonNull
  public static ProjectRecordGlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so this returns the layout's root rather than parent, which is the
    // view bind casts.
    View root = inflater.inflate(LayoutRes.project_record_gl_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectRecordGlBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order bottomLayout, contentLayout, topLayout, tvName. The first null ends
    // the block and leaves its id in id for the error message.
    missingId: {
      id = ViewIds.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.topLayout;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = ViewIds.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout causes ClassCastException here.
      return new ProjectRecordGlBinding((LinearLayout) rootView, bottomLayout, contentLayout,
          topLayout, tvName);
    }
    // Runs only after a break and resolves the failed integer id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
