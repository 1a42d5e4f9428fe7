/*
 * Collects the nine views of the dialog_fragment_main_color layout into one final object. inflate
 * builds the layout and delegates to bind, which finds each child by id in a fixed order and
 * builds the binding only once all of them are present. Otherwise it throws, naming the first id
 * it could not find. Only the three-argument inflate is offered, so callers always state a parent
 * and whether to attach.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.HsvColorPickerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogFragmentMainColorBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final Button btnComplete;

  public final TextView cancelColor;

  public final View colorGrabber;

  public final HsvColorPickerView colorPickerView;

  public final EditText etHexColor;

  public final LinearLayout presets;

  public final ScrollView scrollView;

  public final TextView tvHexError;

  public final View viewColorPreview;

  public DialogFragmentMainColorBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnComplete, @NonNull TextView cancelColor, @NonNull View colorGrabber,
      @NonNull HsvColorPickerView colorPickerView, @NonNull EditText etHexColor,
      @NonNull LinearLayout presets, @NonNull ScrollView scrollView, @NonNull TextView tvHexError,
      @NonNull View viewColorPreview) {
    this.rootView = rootView;
    this.btnComplete = btnComplete;
    this.cancelColor = cancelColor;
    this.colorGrabber = colorGrabber;
    this.colorPickerView = colorPickerView;
    this.etHexColor = etHexColor;
    this.presets = presets;
    this.scrollView = scrollView;
    this.tvHexError = tvHexError;
    this.viewColorPreview = viewColorPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentMainColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters; attaching happens below, so
    // attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(LayoutRes.dialog_fragment_main_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentMainColorBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      id = ViewIds.btnComplete;
      Button btnComplete = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = ViewIds.cancelColor;
      TextView cancelColor = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancelColor == null) {
        break missingId;
      }

      id = ViewIds.colorGrabber;
      // No cast is applied here or for viewColorPreview, so any view class under these ids is
      // accepted.
      View colorGrabber = ViewBindings.findChildViewById(rootView, id);
      if (colorGrabber == null) {
        break missingId;
      }

      id = ViewIds.colorPickerView;
      // A view of another class under this id throws ClassCastException from the cast, not the
      // missing-view exception.
      HsvColorPickerView colorPickerView = (HsvColorPickerView) ViewBindings.findChildViewById(rootView, id);
      if (colorPickerView == null) {
        break missingId;
      }

      id = ViewIds.etHexColor;
      EditText etHexColor = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etHexColor == null) {
        break missingId;
      }

      id = ViewIds.presets;
      LinearLayout presets = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (presets == null) {
        break missingId;
      }

      // The id name scroll_view differs from the field name scrollView, so renaming either means
      // updating this lookup.
      id = ViewIds.scroll_view;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ViewIds.tvHexError;
      TextView tvHexError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHexError == null) {
        break missingId;
      }

      id = ViewIds.viewColorPreview;
      View viewColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewColorPreview == null) {
        break missingId;
      }

      // The root is cast only here, after all children are found, so a wrong root type surfaces
      // last.
      return new DialogFragmentMainColorBinding((LinearLayout) rootView, btnComplete, cancelColor,
          colorGrabber, colorPickerView, etHexColor, presets, scrollView, tvHexError,
          viewColorPreview);
    }
    // Resolves the id left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
