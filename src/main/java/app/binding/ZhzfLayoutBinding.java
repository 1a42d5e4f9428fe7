/*
 * Holds final references to the seven child views of the layout LayoutRes.watermark_zhzf_layout
 * and its LinearLayout root. inflate builds the tree and passes the root to bind, which looks up
 * each child by id in a fixed order and hands them to the constructor. The custom
 * EnforcementChevronView is found the same way as the platform views. Any missing child makes bind
 * throw with that view's resource name instead of producing a partial binding.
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
import com.braviro.photo.watermark_camera.view.watermark.EnforcementChevronView;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class ZhzfLayoutBinding implements ViewBinding {
  /**
   * The same View bind searched, so all fields share one hierarchy.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout titleLayout;

  @NonNull
  public final TextView tvBigTitle;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvSmallTitle;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final EnforcementChevronView yellowLine;

  /**
   * Stores references only and checks nothing; views are tied to rootView only when they come from
   * bind.
   */
  public ZhzfLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull FrameLayout titleLayout, @NonNull TextView tvBigTitle, @NonNull TextView tvDate,
      @NonNull TextView tvSmallTitle, @NonNull TextView tvTime,
      @NonNull EnforcementChevronView yellowLine) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.titleLayout = titleLayout;
    this.tvBigTitle = tvBigTitle;
    this.tvDate = tvDate;
    this.tvSmallTitle = tvSmallTitle;
    this.tvTime = tvTime;
    this.yellowLine = yellowLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZhzfLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false while passing parent, so the parent can supply layout
    // parameters without the tree being attached yet.
    View root = inflater.inflate(LayoutRes.watermark_zhzf_layout, parent, false);
    if (attachToParent) {
      // Reached with attachToParent true, which requires a non-null parent because addView is
      // called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZhzfLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Lookups stop at the first null; if both tvDate and yellowLine are missing, the exception
    // names tvDate because it is searched first.
    missingId: {
      id = ViewIds.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.titleLayout;
      FrameLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = ViewIds.tvBigTitle;
      TextView tvBigTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBigTitle == null) {
        break missingId;
      }

      id = ViewIds.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = ViewIds.tvSmallTitle;
      TextView tvSmallTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSmallTitle == null) {
        break missingId;
      }

      id = ViewIds.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = ViewIds.yellowLine;
      EnforcementChevronView yellowLine = ViewBindings.findChildViewById(rootView, id);
      if (yellowLine == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all seven children are found; a root of another
      // type throws ClassCastException rather than the missing-view error.
      return new ZhzfLayoutBinding((LinearLayout) rootView, contentLayout, titleLayout, tvBigTitle,
          tvDate, tvSmallTitle, tvTime, yellowLine);
    }
    // Reached only through a break, so id holds the id of the missing view, and getResourceName
    // turns it into the name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
