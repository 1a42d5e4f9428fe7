/*
 * Binds the views of the splash ad layout into typed fields. inflate builds the layout and passes
 * its root to bind. bind resolves each child by id, and it also uses the root itself as one field.
 * As a result, root and rootFrame refer to the same FrameLayout. The holder is built only when
 * every lookup succeeds; otherwise an exception names the first missing id.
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

public final class SplashAdLayout implements ViewBinding {
  /**
   * Same object as rootFrame; both receive the inflated top view in bind.
   */
  public final FrameLayout root;

  public final FrameLayout adContainer;

  public final FrameLayout removeSplashAdShell;

  /**
   * Not found by id: it is the root view cast to FrameLayout, so it is identical to root.
   */
  public final FrameLayout rootFrame;

  public final LinearLayout splashActions;

  public final TextView tvCountDown;

  public final TextView tvRemoveSplashAd;

  public SplashAdLayout(FrameLayout root, FrameLayout adContainer,
      FrameLayout removeSplashAdShell, FrameLayout rootFrame,
      LinearLayout splashActions, TextView tvCountDown,
      TextView tvRemoveSplashAd) {
    this.root = root;
    this.adContainer = adContainer;
    this.removeSplashAdShell = removeSplashAdShell;
    this.rootFrame = rootFrame;
    this.splashActions = splashActions;
    this.tvCountDown = tvCountDown;
    this.tvRemoveSplashAd = tvRemoveSplashAd;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  public static SplashAdLayout inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so that the layout root, not the parent, is returned; attachToParent
    // true then needs a non-null parent for addView.
    View root = inflater.inflate(LayoutRes.view_splash_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SplashAdLayout bind(View rootView) {
    // Tracks the last id tried so the error path can name it.
    int id;
    missingId: {
      id = ViewIds.ad_container;
      FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = ViewIds.remove_splash_ad_shell;
      FrameLayout removeSplashAdShell = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (removeSplashAdShell == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a FrameLayout throws
      // ClassCastException only after ad_container and remove_splash_ad_shell are found; if either
      // of those is missing, the missing view is reported first.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = ViewIds.splash_actions;
      LinearLayout splashActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (splashActions == null) {
        break missingId;
      }

      id = ViewIds.tv_count_down;
      TextView tvCountDown = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCountDown == null) {
        break missingId;
      }

      id = ViewIds.tv_remove_splash_ad;
      TextView tvRemoveSplashAd = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveSplashAd == null) {
        break missingId;
      }

      // rootFrame fills both the root and rootFrame parameters.
      return new SplashAdLayout(rootFrame, adContainer, removeSplashAdShell, rootFrame, splashActions, tvCountDown, tvRemoveSplashAd);
    }

    // Example: if tv_count_down is absent, the break leaves id at ViewIds.tv_count_down, and that
    // resource name ends the message.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
