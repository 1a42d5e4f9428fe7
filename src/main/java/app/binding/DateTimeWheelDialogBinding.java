/*
 * Gives typed access to the views of a date-and-time dialog layout, so callers can skip repeated
 * lookups. inflate builds the layout without attaching it, adds it to a parent only when asked,
 * and passes the root to bind. bind looks up each required child by resource id in a fixed order.
 * It then either builds an instance holding every reference or throws with the name of the first
 * id it could not find. All fields are final and set once, so an instance stays tied to the one
 * view tree it was bound from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braviro.photo.watermark_camera.view.DateTimeEditorScrollView;
import com.braviro.photo.watermark_camera.view.ExpandedHistoryList;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class DateTimeWheelDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnComplete;

  @NonNull
  public final FrameLayout closeLayout;

  @NonNull
  public final View dateTimeDivider;

  @NonNull
  public final WatermarkDateWheelsBinding dateWheels;

  @NonNull
  public final EditText etManualInput;

  @NonNull
  public final LinearLayout formatSelectorLayout;

  @NonNull
  public final NumberPicker hourPicker;

  @NonNull
  public final LinearLayout manualContainer;

  @NonNull
  public final ExpandedHistoryList manualHistoryRecyclerView;

  @NonNull
  public final FrameLayout manualInputPanel;

  @NonNull
  public final NumberPicker minutePicker;

  @NonNull
  public final RadioButton rbDateOnly;

  @NonNull
  public final RadioButton rbDateTime;

  @NonNull
  public final RadioButton rbTimeOnly;

  @NonNull
  public final RadioGroup rgDateTimeFormat;

  @NonNull
  public final DateTimeEditorScrollView scrollView;

  @NonNull
  public final NumberPicker secondPicker;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvEditName;

  @NonNull
  public final TextView tvSelectedFormat;

  @NonNull
  public final TextView tvSwitchInputMode;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout wheelContainer;

  /**
   * Stores each argument as given, with no checks. bind is the path that proves all of them
   * non-null, so a direct caller must supply matching non-null views itself.
   */
  public DateTimeWheelDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnComplete,
      @NonNull FrameLayout closeLayout, @NonNull View dateTimeDivider,
      @NonNull WatermarkDateWheelsBinding dateWheels, @NonNull EditText etManualInput,
      @NonNull LinearLayout formatSelectorLayout, @NonNull NumberPicker hourPicker,
      @NonNull LinearLayout manualContainer,
      @NonNull ExpandedHistoryList manualHistoryRecyclerView,
      @NonNull FrameLayout manualInputPanel, @NonNull NumberPicker minutePicker,
      @NonNull RadioButton rbDateOnly, @NonNull RadioButton rbDateTime,
      @NonNull RadioButton rbTimeOnly, @NonNull RadioGroup rgDateTimeFormat,
      @NonNull DateTimeEditorScrollView scrollView, @NonNull NumberPicker secondPicker,
      @NonNull TextView tvClear, @NonNull TextView tvEditName, @NonNull TextView tvSelectedFormat,
      @NonNull TextView tvSwitchInputMode, @NonNull TextView tvTitle,
      @NonNull LinearLayout wheelContainer) {
    this.rootView = rootView;
    this.btnComplete = btnComplete;
    this.closeLayout = closeLayout;
    this.dateTimeDivider = dateTimeDivider;
    this.dateWheels = dateWheels;
    this.etManualInput = etManualInput;
    this.formatSelectorLayout = formatSelectorLayout;
    this.hourPicker = hourPicker;
    this.manualContainer = manualContainer;
    this.manualHistoryRecyclerView = manualHistoryRecyclerView;
    this.manualInputPanel = manualInputPanel;
    this.minutePicker = minutePicker;
    this.rbDateOnly = rbDateOnly;
    this.rbDateTime = rbDateTime;
    this.rbTimeOnly = rbTimeOnly;
    this.rgDateTimeFormat = rgDateTimeFormat;
    this.scrollView = scrollView;
    this.secondPicker = secondPicker;
    this.tvClear = tvClear;
    this.tvEditName = tvEditName;
    this.tvSelectedFormat = tvSelectedFormat;
    this.tvSwitchInputMode = tvSwitchInputMode;
    this.tvTitle = tvTitle;
    this.wheelContainer = wheelContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateTimeWheelDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to make layout params from, so the root's
    // layout attributes get no LayoutParams until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DateTimeWheelDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from it while
    // leaving the attaching to the explicit addView below.
    View root = inflater.inflate(LayoutRes.dialog_fragment_datetime_wheel, parent, false);
    // attachToParent true needs a non-null parent; with null, addView throws a
    // NullPointerException even though the parameter is marked @Nullable.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a required view is missing the exception is
    // thrown while the root is already a child of parent.
    return bind(root);
  }

  @NonNull
  public static DateTimeWheelDialogBinding bind(@NonNull View rootView) {
      // Stops at the first missing child; id then holds its resource id
      int id;
      // Labeled block: when every lookup succeeds, control reaches the return inside it. Any
      // failed lookup breaks out to the throw below and skips the constructor call.
      missingId: {
          // Each id is assigned before its lookup, so after a break id names exactly the view last
          // searched for. For example, if btnComplete is found but closeLayout is not, id equals
          // ViewIds.closeLayout.
          id = ViewIds.btnComplete;
          Button btnComplete = ViewBindings.findChildViewById(rootView, id);
          if (btnComplete == null) {
              break missingId;
          }
          id = ViewIds.closeLayout;
          FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
          if (closeLayout == null) {
              break missingId;
          }
          id = ViewIds.dateTimeDivider;
          View dateTimeDivider = ViewBindings.findChildViewById(rootView, id);
          if (dateTimeDivider == null) {
              break missingId;
          }
          id = ViewIds.dateWheels;
          // Fetched as a plain View because it is only handed to the nested binding's bind, not
          // stored directly.
          View dateWheels = ViewBindings.findChildViewById(rootView, id);
          if (dateWheels == null) {
              break missingId;
          }
          // The nested bind runs right here, before etManualInput and the later views are looked
          // up, so anything it throws comes out ahead of a later missing id in this layout.
          WatermarkDateWheelsBinding dateWheelsBinding = WatermarkDateWheelsBinding.bind(dateWheels);
          id = ViewIds.etManualInput;
          EditText etManualInput = ViewBindings.findChildViewById(rootView, id);
          if (etManualInput == null) {
              break missingId;
          }
          id = ViewIds.formatSelectorLayout;
          LinearLayout formatSelectorLayout = ViewBindings.findChildViewById(rootView, id);
          if (formatSelectorLayout == null) {
              break missingId;
          }
          id = ViewIds.hourPicker;
          NumberPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
          if (hourPicker == null) {
              break missingId;
          }
          id = ViewIds.manualContainer;
          LinearLayout manualContainer = ViewBindings.findChildViewById(rootView, id);
          if (manualContainer == null) {
              break missingId;
          }
          id = ViewIds.manualHistoryRecyclerView;
          ExpandedHistoryList manualHistoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
          if (manualHistoryRecyclerView == null) {
              break missingId;
          }
          id = ViewIds.manualInputPanel;
          FrameLayout manualInputPanel = ViewBindings.findChildViewById(rootView, id);
          if (manualInputPanel == null) {
              break missingId;
          }
          id = ViewIds.minutePicker;
          NumberPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
          if (minutePicker == null) {
              break missingId;
          }
          id = ViewIds.rbDateOnly;
          RadioButton rbDateOnly = ViewBindings.findChildViewById(rootView, id);
          if (rbDateOnly == null) {
              break missingId;
          }
          id = ViewIds.rbDateTime;
          RadioButton rbDateTime = ViewBindings.findChildViewById(rootView, id);
          if (rbDateTime == null) {
              break missingId;
          }
          id = ViewIds.rbTimeOnly;
          RadioButton rbTimeOnly = ViewBindings.findChildViewById(rootView, id);
          if (rbTimeOnly == null) {
              break missingId;
          }
          id = ViewIds.rgDateTimeFormat;
          RadioGroup rgDateTimeFormat = ViewBindings.findChildViewById(rootView, id);
          if (rgDateTimeFormat == null) {
              break missingId;
          }
          id = ViewIds.scroll_view;
          DateTimeEditorScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
          if (scrollView == null) {
              break missingId;
          }
          id = ViewIds.secondPicker;
          NumberPicker secondPicker = ViewBindings.findChildViewById(rootView, id);
          if (secondPicker == null) {
              break missingId;
          }
          id = ViewIds.tvClear;
          TextView tvClear = ViewBindings.findChildViewById(rootView, id);
          if (tvClear == null) {
              break missingId;
          }
          id = ViewIds.tvEditName;
          TextView tvEditName = ViewBindings.findChildViewById(rootView, id);
          if (tvEditName == null) {
              break missingId;
          }
          id = ViewIds.tvSelectedFormat;
          TextView tvSelectedFormat = ViewBindings.findChildViewById(rootView, id);
          if (tvSelectedFormat == null) {
              break missingId;
          }
          id = ViewIds.tvSwitchInputMode;
          TextView tvSwitchInputMode = ViewBindings.findChildViewById(rootView, id);
          if (tvSwitchInputMode == null) {
              break missingId;
          }
          id = ViewIds.tvTitle;
          TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
          if (tvTitle == null) {
              break missingId;
          }
          id = ViewIds.wheelContainer;
          LinearLayout wheelContainer = ViewBindings.findChildViewById(rootView, id);
          if (wheelContainer == null) {
              break missingId;
          }
          // The cast assumes the layout's root element is a LinearLayout. Any other root type
          // throws a ClassCastException here, even after every child was found.
          return new DateTimeWheelDialogBinding((LinearLayout) rootView, btnComplete, closeLayout, dateTimeDivider, dateWheelsBinding, etManualInput, formatSelectorLayout, hourPicker, manualContainer, manualHistoryRecyclerView, manualInputPanel, minutePicker, rbDateOnly, rbDateTime, rbTimeOnly, rgDateTimeFormat, scrollView, secondPicker, tvClear, tvEditName, tvSelectedFormat, tvSwitchInputMode, tvTitle, wheelContainer);
      }
      // getResourceName turns the numeric id into its package:type/entry form, and throws
      // Resources.NotFoundException if these resources do not know the id.
      String missingId = rootView.getResources().getResourceName(id);
      // A missing view is reported as a NullPointerException whose message ends with the resolved
      // name, for example text ending in id/tvTitle when tvTitle was absent.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
