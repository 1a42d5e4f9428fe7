/*
 * Binds the layout dialog_fragment_color_picker. Only the three-argument inflate is offered here.
 * It inflates against the optional parent, attaches the root if asked, and then calls bind. bind
 * finds eight child views by ID in field order, including an HsvColorPickerView, an EditText and a
 * bare View. On the first miss it throws a NullPointerException naming the resource entry.
 * Otherwise it returns a holder whose root is the LinearLayout it was given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviro.photo.watermark_camera.view.HsvColorPickerView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and non-null once built. Instances come only from bind or from a direct
 * constructor call.
 */
public final class DialogFragmentColorPickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnComplete;

  @NonNull
  public final FrameLayout closeLayout;

  /**
   * This field's type is an app-specific view class, so the layout must declare exactly that class
   * at this ID, or the typed lookup in bind fails with a cast error.
   */
  @NonNull
  public final HsvColorPickerView colorPickerView;

  @NonNull
  public final EditText etHexColor;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvHexError;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as plain View, so any widget with this ID satisfies the lookup.
   */
  @NonNull
  public final View viewColorPreview;

  /**
   * No validation happens here. Only bind guarantees that the arguments came from one tree and
   * that none is null.
   */
  public DialogFragmentColorPickerBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnComplete, @NonNull FrameLayout closeLayout,
      @NonNull HsvColorPickerView colorPickerView, @NonNull EditText etHexColor,
      @NonNull ScrollView scrollView, @NonNull TextView tvHexError, @NonNull TextView tvTitle,
      @NonNull View viewColorPreview) {
    this.rootView = rootView;
    this.btnComplete = btnComplete;
    this.closeLayout = closeLayout;
    this.colorPickerView = colorPickerView;
    this.etHexColor = etHexColor;
    this.scrollView = scrollView;
    this.tvHexError = tvHexError;
    this.tvTitle = tvTitle;
    this.viewColorPreview = viewColorPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. parent only supplies LayoutParams here, and attaching is left
    // to the explicit addView call.
    View root = inflater.inflate(LayoutRes.dialog_fragment_color_picker, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentColorPickerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // The block is left early only by a break, with id set to the ID that was not found. Otherwise
    // it ends at the return.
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

      id = ViewIds.colorPickerView;
      HsvColorPickerView colorPickerView = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerView == null) {
        break missingId;
      }

      id = ViewIds.etHexColor;
      EditText etHexColor = ViewBindings.findChildViewById(rootView, id);
      if (etHexColor == null) {
        break missingId;
      }

      // The ID entry is scroll_view while the field is scrollView. An error message for this view
      // shows the entry name, not the field name.
      id = ViewIds.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ViewIds.tvHexError;
      TextView tvHexError = ViewBindings.findChildViewById(rootView, id);
      if (tvHexError == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ViewIds.viewColorPreview;
      View viewColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewColorPreview == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens only after all eight lookups succeed, so a wrong
      // root type surfaces as ClassCastException, not as a missing view.
      return new DialogFragmentColorPickerBinding((LinearLayout) rootView, btnComplete, closeLayout,
          colorPickerView, etHexColor, scrollView, tvHexError, tvTitle, viewColorPreview);
    }
    // Converts the numeric ID to its "package:id/name" form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
