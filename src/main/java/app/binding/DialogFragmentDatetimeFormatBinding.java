/*
 * Binds the layout dialog_fragment_datetime_format, which has a LinearLayout root holding two
 * required views, closeLayout and recyclerView. inflate builds the tree against an optional parent
 * and then calls bind. bind looks both views up by ID and throws a NullPointerException naming the
 * first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogFragmentDatetimeFormatBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout closeLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Stores the three references as given. bind is the path that checks they are present.
   */
  public DialogFragmentDatetimeFormatBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout closeLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.closeLayout = closeLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentDatetimeFormatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams, and attachment happens below when requested. A
    // null parent with attachToParent true throws at addView.
    View root = inflater.inflate(LayoutRes.dialog_fragment_datetime_format, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentDatetimeFormatBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // closeLayout is checked before recyclerView. If both are missing, the message names
    // closeLayout.
    missingId: {
      id = ViewIds.closeLayout;
      FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      // Matches by ID only within this root's tree. Other bindings here use the same recyclerView
      // ID without conflict because each searches its own tree.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after both lookups
      // pass.
      return new DialogFragmentDatetimeFormatBinding((LinearLayout) rootView, closeLayout,
          recyclerView);
    }
    // id holds whichever of the two IDs broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
