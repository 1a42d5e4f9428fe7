/*
 * Binds the views of the watermark_men_dian_layout layout into typed fields: a content container,
 * a title container and a title text. inflate builds the layout and passes its root to bind. bind
 * looks up all three by id and returns a holder only when each is found, or else throws an
 * exception naming the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkTitleLayout implements ViewBinding {
  public final LinearLayout root;

  public final LinearLayout contentLayout;

  public final FrameLayout titleLayout;

  public final TextView tvTitle;

  public WatermarkTitleLayout(LinearLayout root, LinearLayout contentLayout,
      FrameLayout titleLayout, TextView tvTitle) {
    this.root = root;
    this.contentLayout = contentLayout;
    this.titleLayout = titleLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static WatermarkTitleLayout inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attach returns the layout root rather than the parent, and the manual
    // addView then needs a non-null parent.
    View root = inflater.inflate(LayoutRes.watermark_men_dian_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WatermarkTitleLayout bind(View rootView) {
    // Holds the id being tried; after a break it names the missing view.
    int id;
    missingId: {
      id = ViewIds.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.titleLayout;
      FrameLayout titleLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast here, so a top element that is not a LinearLayout throws
      // ClassCastException.
      return new WatermarkTitleLayout((LinearLayout) rootView, contentLayout, titleLayout, tvTitle);
    }

    // Example: if tvTitle is absent, the lookups for contentLayout and titleLayout succeed, the
    // break leaves id at ViewIds.tvTitle, and that resource name is appended to the message.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
