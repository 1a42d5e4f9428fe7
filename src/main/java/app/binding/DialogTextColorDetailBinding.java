/*
 * Holds typed references to the views of the text color detail dialog layout, so callers need not
 * look each one up again. inflate builds the layout and passes its root to bind. bind finds each
 * required child by id, casts it to its widget type, and creates the holder only after every
 * lookup succeeds. The first lookup that fails stops the search and throws an exception naming
 * that id, so a layout missing any listed view can never produce a half-filled holder.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogTextColorDetailBinding implements ViewBinding {
  /**
   * The inflated top view itself, which getRoot returns; it is the view passed to bind, not a
   * child found by id.
   */
  public final LinearLayout root;

  public final ImageView closeIcon;

  public final FrameLayout closeLayout;

  public final LinearLayout llRoleColorList;

  public final TextView tvRoleEmphasis;

  public final TextView tvRolePrimary;

  public final TextView tvRoleSecondary;

  /**
   * Arguments are stored exactly as given; only bind checks that each is non-null, so calling this
   * constructor directly skips those checks.
   */
  public DialogTextColorDetailBinding(LinearLayout root, ImageView closeIcon,
      FrameLayout closeLayout, LinearLayout llRoleColorList,
      TextView tvRoleEmphasis, TextView tvRolePrimary,
      TextView tvRoleSecondary) {
    this.root = root;
    this.closeIcon = closeIcon;
    this.closeLayout = closeLayout;
    this.llRoleColorList = llRoleColorList;
    this.tvRoleEmphasis = tvRoleEmphasis;
    this.tvRolePrimary = tvRolePrimary;
    this.tvRoleSecondary = tvRoleSecondary;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static DialogTextColorDetailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than the parent, and
    // passing parent still lets the root's layout parameters be built for it; adding the root by
    // hand afterwards keeps both. attachToParent true requires a non-null parent, since addView is
    // called on it.
    View root = inflater.inflate(LayoutRes.dialog_fragment_text_color_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogTextColorDetailBinding bind(View rootView) {
    // id always holds the last id tried, so after a break it identifies the view that was not
    // found.
    int id;
    missingId: {
      id = ViewIds.closeIcon;
      ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ViewIds.closeLayout;
      FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.llRoleColorList;
      LinearLayout llRoleColorList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llRoleColorList == null) {
        break missingId;
      }

      id = ViewIds.tvRoleEmphasis;
      TextView tvRoleEmphasis = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRoleEmphasis == null) {
        break missingId;
      }

      id = ViewIds.tvRolePrimary;
      TextView tvRolePrimary = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRolePrimary == null) {
        break missingId;
      }

      id = ViewIds.tvRoleSecondary;
      TextView tvRoleSecondary = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRoleSecondary == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a layout whose top element is not a LinearLayout
      // throws ClassCastException here even when every child exists.
      return new DialogTextColorDetailBinding((LinearLayout) rootView, closeIcon, closeLayout, llRoleColorList, tvRoleEmphasis, tvRolePrimary, tvRoleSecondary);
    }

    // Example: if tvRolePrimary is absent, the lookups for closeIcon through tvRoleEmphasis
    // succeed, the break leaves id at ViewIds.tvRolePrimary, and the message ends with that id's
    // resource name.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
