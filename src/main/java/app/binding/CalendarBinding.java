/*
 * Binds the calendar layout's views to typed fields: inflate builds the tree from
 * LayoutRes.calendar_layout and passes it to bind, which looks up the day and month TextViews and
 * stores them with the root LinearLayout. A caller that already has an inflated tree can call bind
 * directly; either way the result has every field set or bind throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CalendarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView day;

  @NonNull
  public final TextView month;

  public CalendarBinding(@NonNull LinearLayout root, @NonNull TextView day,
      @NonNull TextView month) {
    this.root = root;
    this.day = day;
    this.month = month;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CalendarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater apply the parent's layout params
    // without adding the view. Adding happens only on the next line, so attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(LayoutRes.calendar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarBinding bind(@NonNull View rootView) {
    // id is set just before each lookup, so when a lookup breaks out of the block, id still names
    // the view that was missing.
    int id;
    missingId: {
      id = ViewIds.tvDay;
      TextView day = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = ViewIds.tvMonth;
      TextView month = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (month == null) {
        break missingId;
      }

      return new CalendarBinding((LinearLayout) rootView, day, month);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
