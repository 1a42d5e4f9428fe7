/*
 * Binds the watermark_engineering_no_obstruction_layout to thirteen fields: the LinearLayout root,
 * three LinearLayout containers and nine TextViews. inflate produces the root view and passes it
 * straight to bind, which resolves the twelve child views in declaration order. Each lookup sets
 * id before searching, so when one comes back null the shared failure path can report exactly that
 * view. A fully resolved tree yields the binding, and any gap throws NullPointerException before a
 * binding exists.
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

/**
 * Holds only view references and no other state; each instance refers to the one view tree it was
 * built from.
 */
public final class EngineeringNoObstructionWatermarkBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout footerBody;

  @NonNull
  public final LinearLayout leftColumn;

  @NonNull
  public final LinearLayout rightColumn;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvConstructionArea;

  @NonNull
  public final TextView tvConstructionContent;

  @NonNull
  public final TextView tvConstructionLeader;

  @NonNull
  public final TextView tvConstructionUnit;

  @NonNull
  public final TextView tvLatitudeLongitude;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWeather;

  /**
   * Parameter order matches the field order and the order of lookups in bind; values are stored
   * without checks.
   */
  public EngineeringNoObstructionWatermarkBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout footerBody, @NonNull LinearLayout leftColumn,
      @NonNull LinearLayout rightColumn, @NonNull TextView tvAddress,
      @NonNull TextView tvConstructionArea, @NonNull TextView tvConstructionContent,
      @NonNull TextView tvConstructionLeader, @NonNull TextView tvConstructionUnit,
      @NonNull TextView tvLatitudeLongitude, @NonNull TextView tvTime, @NonNull TextView tvTitle,
      @NonNull TextView tvWeather) {
    this.rootView = rootView;
    this.footerBody = footerBody;
    this.leftColumn = leftColumn;
    this.rightColumn = rightColumn;
    this.tvAddress = tvAddress;
    this.tvConstructionArea = tvConstructionArea;
    this.tvConstructionContent = tvConstructionContent;
    this.tvConstructionLeader = tvConstructionLeader;
    this.tvConstructionUnit = tvConstructionUnit;
    this.tvLatitudeLongitude = tvLatitudeLongitude;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.tvWeather = tvWeather;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EngineeringNoObstructionWatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so the inflater returns it rather than parent. attachToParent
    // controls attachment below, and parent must be non-null when it is true.
    View root = inflater.inflate(LayoutRes.watermark_engineering_no_obstruction_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EngineeringNoObstructionWatermarkBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = ViewIds.footerBody;
      // The three container lookups run before the text views, so a missing container is reported
      // ahead of any missing text view.
      LinearLayout footerBody = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerBody == null) {
        break missingId;
      }

      id = ViewIds.leftColumn;
      LinearLayout leftColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftColumn == null) {
        break missingId;
      }

      id = ViewIds.rightColumn;
      LinearLayout rightColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rightColumn == null) {
        break missingId;
      }

      id = ViewIds.tvAddress;
      TextView tvAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = ViewIds.tvConstructionArea;
      TextView tvConstructionArea = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConstructionArea == null) {
        break missingId;
      }

      id = ViewIds.tvConstructionContent;
      TextView tvConstructionContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConstructionContent == null) {
        break missingId;
      }

      id = ViewIds.tvConstructionLeader;
      // A view that exists under this id but is not a TextView fails with ClassCastException here
      // rather than with the missing-view message.
      TextView tvConstructionLeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConstructionLeader == null) {
        break missingId;
      }

      id = ViewIds.tvConstructionUnit;
      TextView tvConstructionUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConstructionUnit == null) {
        break missingId;
      }

      id = ViewIds.tvLatitudeLongitude;
      TextView tvLatitudeLongitude = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLatitudeLongitude == null) {
        break missingId;
      }

      id = ViewIds.tvTime;
      TextView tvTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ViewIds.tvWeather;
      TextView tvWeather = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWeather == null) {
        break missingId;
      }

      // Only reachable after all twelve checks pass; a root other than LinearLayout throws
      // ClassCastException.
      return new EngineeringNoObstructionWatermarkBinding((LinearLayout) rootView, footerBody,
          leftColumn, rightColumn, tvAddress, tvConstructionArea, tvConstructionContent,
          tvConstructionLeader, tvConstructionUnit, tvLatitudeLongitude, tvTime, tvTitle, tvWeather);
    }
    // With tvTitle and tvWeather both missing, id holds ViewIds.tvTitle because that lookup breaks
    // first, so the message names tvTitle alone.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate and bind are not forced to handle
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
