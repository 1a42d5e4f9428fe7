/*
 * Binds a watermark item layout made of a LinearLayout root with a name TextView and a value
 * TextView. inflate creates the layout unattached, adds it to the parent on request, and calls
 * bind. bind resolves ViewIds.tvName, then ViewIds.tvValue, and throws naming the first id not
 * found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WatermarkPinPaiItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * nameText and valueText are resolved from ViewIds.tvName and ViewIds.tvValue, so the
   * missing-view message uses those names, not the field names.
   */
  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView valueText;

  public WatermarkPinPaiItemBinding(@NonNull LinearLayout rootView, @NonNull TextView nameText,
      @NonNull TextView valueText) {
    this.rootView = rootView;
    this.nameText = nameText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WatermarkPinPaiItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, a null parent makes the addView call below throw.
    View root = inflater.inflate(LayoutRes.watermark_item_pin_pai_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkPinPaiItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = ViewIds.tvName;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.tvValue;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // Reached only if both TextViews were found; the root must be a LinearLayout or this cast
      // throws ClassCastException.
      return new WatermarkPinPaiItemBinding((LinearLayout) rootView, nameText, valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
