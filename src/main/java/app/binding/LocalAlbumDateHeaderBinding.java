/*
 * Binds a date header item made of a LinearLayout root with a header TextView and a select-date
 * TextView. Only the three-argument inflate exists, so callers always pass a parent or null and
 * decide whether to attach. bind then resolves both TextViews and throws if either id is absent.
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

public final class LocalAlbumDateHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Filled from ViewIds.tvDateHeader; selectDateText below comes from ViewIds.tvSelectDate.
   */
  @NonNull
  public final TextView dateHeaderText;

  @NonNull
  public final TextView selectDateText;

  public LocalAlbumDateHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateHeaderText, @NonNull TextView selectDateText) {
    this.rootView = rootView;
    this.dateHeaderText = dateHeaderText;
    this.selectDateText = selectDateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalAlbumDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is returned unattached. When attachToParent is true it is added to a parent that
    // must not be null.
    View root = inflater.inflate(LayoutRes.item_local_album_date_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalAlbumDateHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // If tvDateHeader is missing, id stays ViewIds.tvDateHeader and tvSelectDate is never looked
    // up.
    missingId: {
      id = ViewIds.tvDateHeader;
      TextView dateHeaderText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateHeaderText == null) {
        break missingId;
      }

      id = ViewIds.tvSelectDate;
      TextView selectDateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (selectDateText == null) {
        break missingId;
      }

      return new LocalAlbumDateHeaderBinding((LinearLayout) rootView, dateHeaderText,
          selectDateText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
