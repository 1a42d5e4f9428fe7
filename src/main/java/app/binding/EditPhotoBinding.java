/*
 * Holds final references to the views of the layout LayoutRes.activity_edit_photo. Either inflate
 * method builds the tree and passes its root to bind, which finds eighteen child views by id in a
 * fixed order and passes them, with the root cast to LinearLayout, to the constructor. The
 * single-argument inflate is a shortcut that creates a detached tree. If any required child is
 * missing, bind throws and no binding is produced.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.braviro.photo.watermark_camera.view.ChatBgView;
import com.braviro.photo.watermark_camera.view.WatermarkPreviewLayout;
import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * Implementing ViewBinding lets generic code reach the root through getRoot.
 */
public final class EditPhotoBinding implements ViewBinding {
  /**
   * The same View that bind searched, so getRoot and every child field belong to one hierarchy.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Found through ViewIds.bgWatermark, not an id matching the field name, so renaming either side
   * needs care.
   */
  @NonNull
  public final ChatBgView chatBgView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final ImageView ivEdit;

  /**
   * Found through ViewIds.iv_photo, whose spelling differs from the field name.
   */
  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivWorkTimeClock;

  @NonNull
  public final LinearLayout llChange;

  @NonNull
  public final LinearLayout llEdit;

  @NonNull
  public final WatermarkPreviewLayout photoLayout;

  @NonNull
  public final FrameLayout saveLayout;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvChange;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvWorkTimeStatus;

  @NonNull
  public final TextView tvXcTakePhoto;

  @NonNull
  public final LinearLayout workTimeStatusLayout;

  /**
   * Only stores the references it is given; nothing checks that they belong to rootView unless
   * they come from bind.
   */
  public EditPhotoBinding(@NonNull LinearLayout rootView, @NonNull ChatBgView chatBgView,
      @NonNull FrameLayout contentLayout, @NonNull ImageView ivBack, @NonNull ImageView ivChange,
      @NonNull ImageView ivEdit, @NonNull ImageView ivPhoto, @NonNull ImageView ivWorkTimeClock,
      @NonNull LinearLayout llChange, @NonNull LinearLayout llEdit,
      @NonNull WatermarkPreviewLayout photoLayout, @NonNull FrameLayout saveLayout,
      @NonNull RelativeLayout topBar, @NonNull TextView tvChange, @NonNull TextView tvEdit,
      @NonNull TextView tvSave, @NonNull TextView tvWorkTimeStatus,
      @NonNull TextView tvXcTakePhoto, @NonNull LinearLayout workTimeStatusLayout) {
    this.rootView = rootView;
    this.chatBgView = chatBgView;
    this.contentLayout = contentLayout;
    this.ivBack = ivBack;
    this.ivChange = ivChange;
    this.ivEdit = ivEdit;
    this.ivPhoto = ivPhoto;
    this.ivWorkTimeClock = ivWorkTimeClock;
    this.llChange = llChange;
    this.llEdit = llEdit;
    this.photoLayout = photoLayout;
    this.saveLayout = saveLayout;
    this.topBar = topBar;
    this.tvChange = tvChange;
    this.tvEdit = tvEdit;
    this.tvSave = tvSave;
    this.tvWorkTimeStatus = tvWorkTimeStatus;
    this.tvXcTakePhoto = tvXcTakePhoto;
    this.workTimeStatusLayout = workTimeStatusLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the tree is detached and no layout parameters come from a
   * parent.
   */
  @NonNull
  public static EditPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false while passing parent, so parent can supply layout
    // parameters and attaching stays under this method's control.
    View root = inflater.inflate(LayoutRes.activity_edit_photo, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPhotoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Lookups run in this order and stop at the first null, so if both ivEdit and tvSave are
    // missing, the exception names ivEdit's id.
    missingId: {
      // The first lookup uses bgWatermark, so if that view is absent the message names that
      // resource, not chatBgView.
      id = ViewIds.bgWatermark;
      ChatBgView chatBgView = ViewBindings.findChildViewById(rootView, id);
      if (chatBgView == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ViewIds.ivChange;
      ImageView ivChange = ViewBindings.findChildViewById(rootView, id);
      if (ivChange == null) {
        break missingId;
      }

      id = ViewIds.ivEdit;
      ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = ViewIds.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = ViewIds.ivWorkTimeClock;
      ImageView ivWorkTimeClock = ViewBindings.findChildViewById(rootView, id);
      if (ivWorkTimeClock == null) {
        break missingId;
      }

      id = ViewIds.llChange;
      LinearLayout llChange = ViewBindings.findChildViewById(rootView, id);
      if (llChange == null) {
        break missingId;
      }

      id = ViewIds.llEdit;
      LinearLayout llEdit = ViewBindings.findChildViewById(rootView, id);
      if (llEdit == null) {
        break missingId;
      }

      id = ViewIds.photoLayout;
      WatermarkPreviewLayout photoLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoLayout == null) {
        break missingId;
      }

      id = ViewIds.saveLayout;
      FrameLayout saveLayout = ViewBindings.findChildViewById(rootView, id);
      if (saveLayout == null) {
        break missingId;
      }

      id = ViewIds.topBar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = ViewIds.tvChange;
      TextView tvChange = ViewBindings.findChildViewById(rootView, id);
      if (tvChange == null) {
        break missingId;
      }

      id = ViewIds.tvEdit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = ViewIds.tvSave;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = ViewIds.tvWorkTimeStatus;
      TextView tvWorkTimeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkTimeStatus == null) {
        break missingId;
      }

      id = ViewIds.tvXcTakePhoto;
      TextView tvXcTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvXcTakePhoto == null) {
        break missingId;
      }

      id = ViewIds.workTimeStatusLayout;
      LinearLayout workTimeStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (workTimeStatusLayout == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens only after every child is found; a root of another
      // type throws ClassCastException instead of the missing-view error.
      return new EditPhotoBinding((LinearLayout) rootView, chatBgView, contentLayout, ivBack,
          ivChange, ivEdit, ivPhoto, ivWorkTimeClock, llChange, llEdit, photoLayout, saveLayout,
          topBar, tvChange, tvEdit, tvSave, tvWorkTimeStatus, tvXcTakePhoto, workTimeStatusLayout);
    }
    // Reached only by a break, so id holds the id that was not found; getResourceName converts it
    // to a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time so a missing view is reported with its name rather than as a null field
    // used later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
