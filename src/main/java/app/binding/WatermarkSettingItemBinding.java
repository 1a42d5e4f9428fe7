/*
 * Binds one watermark setting row: inflate builds LayoutRes.watermark_setting_item_layout, and
 * bind gathers the switch, the name and value texts, the arrow, the image, and the reorder and
 * delete views into one instance whose fields are all non-null. The row's root LinearLayout is
 * stored twice, as root and as itemLayout, and both refer to the same view object. bind looks up
 * twelve child views in a fixed order and throws on the first missing one, reporting its resource
 * name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.switchbutton.SwitchButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkSettingItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final SwitchButton checkBox;

  @NonNull
  public final FrameLayout checkBoxLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final FrameLayout deleteImageLayout;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ImageView imageView;

  /**
   * Not found by lookup: bind assigns the root view itself, so on every instance bind creates,
   * itemLayout and root are the same object, and a change made through one shows through the
   * other.
   */
  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivReorder;

  @NonNull
  public final FrameLayout reorderHandle;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final TextView tvValueHide;

  /**
   * Accepts root and itemLayout as separate arguments; only the bind path guarantees they are the
   * same view.
   */
  public WatermarkSettingItemBinding(@NonNull LinearLayout root, @NonNull SwitchButton checkBox,
      @NonNull FrameLayout checkBoxLayout, @NonNull RelativeLayout contentLayout,
      @NonNull FrameLayout deleteImageLayout, @NonNull FrameLayout imageContainer,
      @NonNull ImageView imageView, @NonNull LinearLayout itemLayout, @NonNull ImageView ivArrow,
      @NonNull ImageView ivReorder, @NonNull FrameLayout reorderHandle, @NonNull TextView tvName,
      @NonNull TextView tvValue, @NonNull TextView tvValueHide) {
    this.root = root;
    this.checkBox = checkBox;
    this.checkBoxLayout = checkBoxLayout;
    this.contentLayout = contentLayout;
    this.deleteImageLayout = deleteImageLayout;
    this.imageContainer = imageContainer;
    this.imageView = imageView;
    this.itemLayout = itemLayout;
    this.ivArrow = ivArrow;
    this.ivReorder = ivReorder;
    this.reorderHandle = reorderHandle;
    this.tvName = tvName;
    this.tvValue = tvValue;
    this.tvValueHide = tvValueHide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static WatermarkSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root has to be a LinearLayout, because bind casts it twice, once for itemLayout
    // and once for root.
    View root = inflater.inflate(LayoutRes.watermark_setting_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkSettingItemBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so a break leaves it on the ID that returned null.
    int id;
    missingId: {
      id = ViewIds.checkBox;
      SwitchButton checkBox = (SwitchButton) ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ViewIds.checkBoxLayout;
      FrameLayout checkBoxLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (checkBoxLayout == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      // contentLayout is typed as a RelativeLayout, so the layout must declare it as one or this
      // cast throws ClassCastException.
      RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.deleteImageLayout;
      FrameLayout deleteImageLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (deleteImageLayout == null) {
        break missingId;
      }

      id = ViewIds.imageContainer;
      FrameLayout imageContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = ViewIds.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // itemLayout reuses rootView without a lookup, so id is not updated here and this step can
      // never produce the missing-view error. A wrong root type fails with ClassCastException on
      // this line, before the remaining six lookups run.
      LinearLayout itemLayout = (LinearLayout) rootView;

      id = ViewIds.ivArrow;
      ImageView ivArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = ViewIds.ivReorder;
      ImageView ivReorder = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivReorder == null) {
        break missingId;
      }

      id = ViewIds.reorderHandle;
      FrameLayout reorderHandle = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (reorderHandle == null) {
        break missingId;
      }

      id = ViewIds.tvName;
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      TextView tvValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // This is the last check. For example, a layout lacking only tvValueHide still runs all
      // eleven earlier lookups before throwing with its name.
      id = ViewIds.tvValueHide;
      TextView tvValueHide = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValueHide == null) {
        break missingId;
      }

      return new WatermarkSettingItemBinding((LinearLayout) rootView, checkBox, checkBoxLayout,
          contentLayout, deleteImageLayout, imageContainer, imageView, itemLayout, ivArrow,
          ivReorder, reorderHandle, tvName, tvValue, tvValueHide);
    }
    // Only a break from the block reaches here. The message uses the resource name of the failed
    // ID so the layout entry can be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
