/*
 * Holds final references to the layout LayoutRes.watermark_item_project_gl_layout: its
 * RelativeLayout root and two text children. inflate builds the tree and passes its root to bind,
 * which looks up tvName and tvValue by id and throws naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.braviro.photo.watermark_camera.view.AutoAlignTextView;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class ProjectGlItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * The same object as rootView, since bind fills both from the root.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final AutoAlignTextView tvName;

  @NonNull
  public final TextView tvValue;

  public ProjectGlItemBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull AutoAlignTextView tvName, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.container = container;
    this.tvName = tvName;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectGlItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with parent passed for layout parameters; attaching afterwards needs a
    // non-null parent.
    View root = inflater.inflate(LayoutRes.watermark_item_project_gl_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectGlItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // container is the root itself rather than a child, so it is taken by casting and not looked
      // up, and it cannot be reported missing; a root that is not a RelativeLayout throws
      // ClassCastException here, before any lookup.
      RelativeLayout container = (RelativeLayout) rootView;

      id = ViewIds.tvName;
      AutoAlignTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // rootView and container receive the same view.
      return new ProjectGlItemBinding((RelativeLayout) rootView, container, tvName, tvValue);
    }
    // Reached only by a break, so id holds the id of tvName or tvValue, whichever was missing
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
