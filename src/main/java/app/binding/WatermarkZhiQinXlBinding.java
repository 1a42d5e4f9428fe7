/*
 * Binds a watermark layout with a LinearLayout root holding a content LinearLayout, a divider
 * View, a FrameLayout title container, and big title, date, small title, split and time TextViews.
 * The three-argument inflate creates the root without attaching through the inflater, optionally
 * adds it to the parent, and passes it to bind. bind resolves the eight children in order. It
 * either constructs the binding with them or throws a NullPointerException naming the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WatermarkZhiQinXlBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Filled from ViewIds.line and kept as a plain View with no cast, so any view type carrying that
   * id is accepted.
   */
  @NonNull
  public final View dividerLine;

  /**
   * A FrameLayout, unlike the LinearLayout containers. The element with ViewIds.titleLayout must
   * match, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout titleLayout;

  @NonNull
  public final TextView bigTitleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView smallTitleText;

  @NonNull
  public final TextView splitText;

  @NonNull
  public final TextView timeText;

  public WatermarkZhiQinXlBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull View dividerLine,
      @NonNull FrameLayout titleLayout, @NonNull TextView bigTitleText,
      @NonNull TextView dateText, @NonNull TextView smallTitleText,
      @NonNull TextView splitText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.dividerLine = dividerLine;
    this.titleLayout = titleLayout;
    this.bigTitleText = bigTitleText;
    this.dateText = dateText;
    this.smallTitleText = smallTitleText;
    this.splitText = splitText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WatermarkZhiQinXlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent with attachToParent true makes the addView call below throw. With a parent and
    // false, the root is returned detached.
    View root = inflater.inflate(LayoutRes.watermark_zhi_qin_xl_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkZhiQinXlBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // Example: if ViewIds.tvSplit is absent, the six lookups before it succeed and id is left at
    // ViewIds.tvSplit. tvTime is then skipped, and the message carries the resource name of
    // ViewIds.tvSplit.
    missingId: {
      id = ViewIds.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.line;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = ViewIds.titleLayout;
      FrameLayout titleLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = ViewIds.tvBigTitle;
      TextView bigTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bigTitleText == null) {
        break missingId;
      }

      id = ViewIds.tvDate;
      TextView dateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ViewIds.tvSmallTitle;
      TextView smallTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (smallTitleText == null) {
        break missingId;
      }

      id = ViewIds.tvSplit;
      TextView splitText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (splitText == null) {
        break missingId;
      }

      id = ViewIds.tvTime;
      TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Reached only when all eight children exist; the root cast to LinearLayout is the last
      // check.
      return new WatermarkZhiQinXlBinding((LinearLayout) rootView, contentLayout, dividerLine,
          titleLayout, bigTitleText, dateText, smallTitleText, splitText, timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
