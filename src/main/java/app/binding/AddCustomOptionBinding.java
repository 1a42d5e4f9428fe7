/*
 * Holds final references to the views of the layout LayoutRes.dialog_fragment_add_custom_option,
 * so callers reach them without repeated id searches. inflate builds the view tree and passes its
 * root to bind, which looks up twelve child views by id in a fixed order and hands them, with the
 * root cast to LinearLayout, to the constructor. Every field is final, so a binding never changes
 * after it is built. If any required child is absent, bind throws instead of returning a partly
 * filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * Implementing ViewBinding lets generic code reach the root through getRoot without knowing which
 * layout it holds.
 */
public final class AddCustomOptionBinding implements ViewBinding {
  /**
   * bind fills this with the same View it searched, so the root and every child field come from
   * one hierarchy.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnComplete;

  @NonNull
  public final FrameLayout closeLayout;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final RadioGroup insertionPositionGroup;

  @NonNull
  public final LinearLayout insertionPositionLayout;

  @NonNull
  public final RadioButton rbContentArea;

  @NonNull
  public final RadioButton rbFooterArea;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvCounter;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only stores the references it is given and checks nothing, so the views are tied to rootView
   * only when they come from bind.
   */
  public AddCustomOptionBinding(@NonNull LinearLayout rootView, @NonNull Button btnComplete,
      @NonNull FrameLayout closeLayout, @NonNull EditText etContent, @NonNull EditText etTitle,
      @NonNull RadioGroup insertionPositionGroup, @NonNull LinearLayout insertionPositionLayout,
      @NonNull RadioButton rbContentArea, @NonNull RadioButton rbFooterArea,
      @NonNull TextView tvClear, @NonNull TextView tvCounter, @NonNull TextView tvDelete,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnComplete = btnComplete;
    this.closeLayout = closeLayout;
    this.etContent = etContent;
    this.etTitle = etTitle;
    this.insertionPositionGroup = insertionPositionGroup;
    this.insertionPositionLayout = insertionPositionLayout;
    this.rbContentArea = rbContentArea;
    this.rbFooterArea = rbFooterArea;
    this.tvClear = tvClear;
    this.tvCounter = tvCounter;
    this.tvDelete = tvDelete;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddCustomOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToRoot false while still passing parent, so the
    // parent can supply layout parameters; attaching, when asked for, happens separately below.
    View root = inflater.inflate(LayoutRes.dialog_fragment_add_custom_option, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it directly;
    // with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so a missing child fails the same way in
    // both cases.
    return bind(root);
  }

  @NonNull
  public static AddCustomOptionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Lookups run in this fixed order and stop at the first null, so when several views are
    // missing the message names the earliest; for example, with both etTitle and tvClear absent it
    // names etTitle.
    missingId: {
      id = ViewIds.btnComplete;
      Button btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = ViewIds.closeLayout;
      FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.etContent;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = ViewIds.etTitle;
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = ViewIds.insertionPositionGroup;
      RadioGroup insertionPositionGroup = ViewBindings.findChildViewById(rootView, id);
      if (insertionPositionGroup == null) {
        break missingId;
      }

      id = ViewIds.insertionPositionLayout;
      LinearLayout insertionPositionLayout = ViewBindings.findChildViewById(rootView, id);
      if (insertionPositionLayout == null) {
        break missingId;
      }

      id = ViewIds.rbContentArea;
      RadioButton rbContentArea = ViewBindings.findChildViewById(rootView, id);
      if (rbContentArea == null) {
        break missingId;
      }

      id = ViewIds.rbFooterArea;
      RadioButton rbFooterArea = ViewBindings.findChildViewById(rootView, id);
      if (rbFooterArea == null) {
        break missingId;
      }

      id = ViewIds.tvClear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = ViewIds.tvCounter;
      TextView tvCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvCounter == null) {
        break missingId;
      }

      id = ViewIds.tvDelete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all children are found; a root of another type
      // throws ClassCastException here rather than the missing-view exception.
      return new AddCustomOptionBinding((LinearLayout) rootView, btnComplete, closeLayout, etContent,
          etTitle, insertionPositionGroup, insertionPositionLayout, rbContentArea, rbFooterArea,
          tvClear, tvCounter, tvDelete, tvTitle);
    }
    // This is reached only through a break, so id holds the id of a view that was not found, and
    // getResourceName turns that number into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces at bind time with the view named, instead of as a null field used
    // later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
