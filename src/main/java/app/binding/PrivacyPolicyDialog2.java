/*
 * Binds the views of the second privacy policy dialog layout into typed fields. Both inflate
 * variants build the layout and pass its root to bind. bind looks up each button and text view by
 * id and builds the holder only when all of them are found. Otherwise it throws an exception
 * naming the first id that was missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PrivacyPolicyDialog2 implements ViewBinding {
  public final LinearLayout root;

  public final Button btnAgree;

  public final Button btnDisagree;

  public final TextView tvContent;

  public final TextView tvTitle;

  public final TextView tvViewGuide;

  /**
   * Stores the views as given; the null checks happen only in bind.
   */
  public PrivacyPolicyDialog2(LinearLayout root, Button btnAgree,
      Button btnDisagree, TextView tvContent, TextView tvTitle,
      TextView tvViewGuide) {
    this.root = root;
    this.btnAgree = btnAgree;
    this.btnDisagree = btnDisagree;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.tvViewGuide = tvViewGuide;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Uses a null parent and no attach, so the root is returned unattached and has no parent to
   * build its layout parameters against.
   */
  public static PrivacyPolicyDialog2 inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PrivacyPolicyDialog2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns the layout root and not the parent; the manual
    // addView then attaches it. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(LayoutRes.second_dialog_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PrivacyPolicyDialog2 bind(View rootView) {
    // Holds the id of the lookup in progress, so the error path can report exactly which view was
    // absent.
    int id;
    missingId: {
      id = ViewIds.btnAgree;
      Button btnAgree = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = ViewIds.btnDisagree;
      Button btnDisagree = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = ViewIds.tvContent;
      TextView tvContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ViewIds.tvViewGuide;
      TextView tvViewGuide = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvViewGuide == null) {
        break missingId;
      }

      // A top element that is not a LinearLayout throws ClassCastException at this cast.
      return new PrivacyPolicyDialog2((LinearLayout) rootView, btnAgree, btnDisagree, tvContent, tvTitle, tvViewGuide);
    }

    // Example: with btnAgree and btnDisagree present but tvContent absent, the break leaves id at
    // ViewIds.tvContent, and the thrown message names that resource.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
