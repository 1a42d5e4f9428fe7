/*
 * Binds the coordinate watermark layout to typed fields: inflate builds the tree from
 * LayoutRes.watermark_coordinate_layout, and bind collects three container LinearLayouts and six
 * TextViews for the address, the date, and the latitude and longitude labels and values. The root
 * is the custom WatermarkPreviewLayout rather than a plain layout, so getRoot hands callers that
 * type without a cast. bind looks the views up one by one and either returns an instance with
 * every field set or throws, naming the first missing ID.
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
import com.braviro.photo.watermark_camera.view.WatermarkPreviewLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkCoordinateBinding implements ViewBinding {
  @NonNull
  public final WatermarkPreviewLayout root;

  @NonNull
  public final LinearLayout coordinateBottomLayout;

  @NonNull
  public final LinearLayout coordinateCustomContentLayout;

  @NonNull
  public final LinearLayout coordinateTopLayout;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView latitudeLabel;

  @NonNull
  public final TextView latitudeValue;

  @NonNull
  public final TextView longitudeLabel;

  @NonNull
  public final TextView longitudeValue;

  /**
   * Performs no lookup or checking. Views passed here directly, outside bind, carry no guarantee
   * of being non-null or from one tree.
   */
  public WatermarkCoordinateBinding(@NonNull WatermarkPreviewLayout root,
      @NonNull LinearLayout coordinateBottomLayout,
      @NonNull LinearLayout coordinateCustomContentLayout,
      @NonNull LinearLayout coordinateTopLayout, @NonNull TextView address,
      @NonNull TextView date, @NonNull TextView latitudeLabel,
      @NonNull TextView latitudeValue, @NonNull TextView longitudeLabel,
      @NonNull TextView longitudeValue) {
    this.root = root;
    this.coordinateBottomLayout = coordinateBottomLayout;
    this.coordinateCustomContentLayout = coordinateCustomContentLayout;
    this.coordinateTopLayout = coordinateTopLayout;
    this.address = address;
    this.date = date;
    this.latitudeLabel = latitudeLabel;
    this.latitudeValue = latitudeValue;
    this.longitudeLabel = longitudeLabel;
    this.longitudeValue = longitudeValue;
  }

  @Override
  @NonNull
  public WatermarkPreviewLayout getRoot() {
    return root;
  }

  @NonNull
  public static WatermarkCoordinateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout's top-level element has to be a WatermarkPreviewLayout, since bind casts rootView
    // to it when building the result.
    View root = inflater.inflate(LayoutRes.watermark_coordinate_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatermarkCoordinateBinding bind(@NonNull View rootView) {
    // id is set just before each lookup, so after a break it holds the ID of the view that was not
    // found.
    int id;
    missingId: {
      id = ViewIds.coordinateBottomLayout;
      LinearLayout coordinateBottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (coordinateBottomLayout == null) {
        break missingId;
      }

      id = ViewIds.coordinateCustomContentLayout;
      LinearLayout coordinateCustomContentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (coordinateCustomContentLayout == null) {
        break missingId;
      }

      id = ViewIds.coordinateTopLayout;
      LinearLayout coordinateTopLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (coordinateTopLayout == null) {
        break missingId;
      }

      // These field names drop the tv prefix of their view IDs: address is found under
      // ViewIds.tvAddress, and the same holds for date and the four coordinate TextViews. Keep
      // this in mind when matching a missing-ID message back to a field.
      id = ViewIds.tvAddress;
      TextView address = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = ViewIds.tvDate;
      TextView date = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = ViewIds.tvLatitudeLabel;
      TextView latitudeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (latitudeLabel == null) {
        break missingId;
      }

      id = ViewIds.tvLatitudeValue;
      TextView latitudeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (latitudeValue == null) {
        break missingId;
      }

      id = ViewIds.tvLongitudeLabel;
      TextView longitudeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (longitudeLabel == null) {
        break missingId;
      }

      id = ViewIds.tvLongitudeValue;
      TextView longitudeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (longitudeValue == null) {
        break missingId;
      }

      // The root cast runs only after all nine lookups succeed, so a missing child is reported
      // before a wrong root type would be.
      return new WatermarkCoordinateBinding((WatermarkPreviewLayout) rootView,
          coordinateBottomLayout, coordinateCustomContentLayout, coordinateTopLayout, address, date,
          latitudeLabel, latitudeValue, longitudeLabel, longitudeValue);
    }
    // Reached only through a break. The message carries the resource name of the ID that failed,
    // not the field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
