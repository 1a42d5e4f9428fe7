/*
 * Binds the watermark-order dialog layout: inflate builds
 * LayoutRes.dialog_fragment_watermark_order, and bind finds the cancel and close ImageButtons, the
 * content LinearLayout, the done TextView and a WatermarkOrderScrollView, storing them with the
 * root LinearLayout. A returned binding always has all five children set. If any one is missing,
 * bind throws instead of returning a partial instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.WatermarkOrderScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkOrderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView done;

  @NonNull
  public final WatermarkOrderScrollView scrollView;

  public WatermarkOrderBinding(@NonNull LinearLayout root, @NonNull ImageButton cancelButton,
      @NonNull ImageButton closeButton, @NonNull LinearLayout content, @NonNull TextView done,
      @NonNull WatermarkOrderScrollView scrollView) {
    this.root = root;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.content = content;
    this.done = done;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static WatermarkOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so parent only supplies layout params. Attaching is done by
    // hand below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutRes.dialog_fragment_watermark_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkOrderBinding bind(@NonNull View rootView) {
    // id tracks the ID being looked up, so the error after the block can name the first child that
    // was not found.
    int id;
    missingId: {
      // IDs and field names differ here: cancel, close and scroll fill cancelButton, closeButton
      // and scrollView, so a missing-ID message shows the ID, not the field.
      id = ViewIds.cancel;
      ImageButton cancelButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = ViewIds.close;
      ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ViewIds.content;
      LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = ViewIds.done;
      TextView done = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = ViewIds.scroll;
      // If the view with this ID has a class other than WatermarkOrderScrollView, this cast throws
      // ClassCastException rather than the missing-view error.
      WatermarkOrderScrollView scrollView = (WatermarkOrderScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new WatermarkOrderBinding((LinearLayout) rootView, cancelButton, closeButton, content,
          done, scrollView);
    }
    // Converts the failing numeric ID to its resource name so the NullPointerException says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
