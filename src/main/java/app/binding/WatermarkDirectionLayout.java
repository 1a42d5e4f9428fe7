/*
 * Binds the watermark direction screen's views into typed fields. There are three rows, each with
 * a check image view, plus a close container. Both inflate variants build the layout and pass its
 * root to bind. bind looks up every child by id and builds the holder only when all are present.
 * Otherwise it throws an exception naming the first id not found, so a holder never has a null
 * field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkDirectionLayout implements ViewBinding {
  /**
   * The inflated top view returned by getRoot, cast from the view given to bind.
   */
  public final LinearLayout root;

  /**
   * Each row/check pair (auto, landscape, portrait) is bound separately; nothing here links a row
   * to its check.
   */
  public final ImageView autoCheck;

  public final LinearLayout autoRow;

  public final FrameLayout closeLayout;

  public final ImageView landscapeCheck;

  public final LinearLayout landscapeRow;

  public final ImageView portraitCheck;

  public final LinearLayout portraitRow;

  /**
   * Stores views as given; bind is the only path shown that checks them for null.
   */
  public WatermarkDirectionLayout(LinearLayout root, ImageView autoCheck,
      LinearLayout autoRow, FrameLayout closeLayout,
      ImageView landscapeCheck, LinearLayout landscapeRow,
      ImageView portraitCheck, LinearLayout portraitRow) {
    this.root = root;
    this.autoCheck = autoCheck;
    this.autoRow = autoRow;
    this.closeLayout = closeLayout;
    this.landscapeCheck = landscapeCheck;
    this.landscapeRow = landscapeRow;
    this.portraitCheck = portraitCheck;
    this.portraitRow = portraitRow;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent and no attach, so the root is returned unattached, without a parent to
   * build its layout parameters against.
   */
  public static WatermarkDirectionLayout inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WatermarkDirectionLayout inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns the layout root itself; attachToParent true then
    // relies on a non-null parent for addView.
    View root = inflater.inflate(LayoutRes.activity_watermark_direction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WatermarkDirectionLayout bind(View rootView) {
    // Records the last id tried so the error path can name the view that was not found.
    int id;
    missingId: {
      // Lookups go in the order auto, close, landscape, portrait, which fixes which id is reported
      // when more than one is missing.
      id = ViewIds.autoCheck;
      ImageView autoCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (autoCheck == null) {
        break missingId;
      }

      id = ViewIds.autoRow;
      LinearLayout autoRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (autoRow == null) {
        break missingId;
      }

      id = ViewIds.closeLayout;
      FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.landscapeCheck;
      ImageView landscapeCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (landscapeCheck == null) {
        break missingId;
      }

      id = ViewIds.landscapeRow;
      LinearLayout landscapeRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (landscapeRow == null) {
        break missingId;
      }

      id = ViewIds.portraitCheck;
      ImageView portraitCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (portraitCheck == null) {
        break missingId;
      }

      id = ViewIds.portraitRow;
      LinearLayout portraitRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (portraitRow == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top element is not a LinearLayout,
      // even when all children were found.
      return new WatermarkDirectionLayout((LinearLayout) rootView, autoCheck, autoRow, closeLayout, landscapeCheck, landscapeRow, portraitCheck, portraitRow);
    }

    // Example: if landscapeRow is absent, the lookups up to landscapeCheck succeed, the break
    // leaves id at ViewIds.landscapeRow, and the message names that resource.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
