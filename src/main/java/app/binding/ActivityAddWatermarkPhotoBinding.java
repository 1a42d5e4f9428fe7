/*
 * Binds the views of the activity_add_watermark_photo layout to typed final fields, so callers
 * reach each child without repeated lookups. A caller either inflates the layout through one of
 * the inflate methods, which delegate to bind, or passes an already inflated root to bind
 * directly. bind looks up fifteen child views by id in a fixed order and, on success, builds the
 * holder with the root cast to LinearLayout. The first id not found stops construction with a
 * NullPointerException naming that id. Every field is set once in the constructor and never
 * reassigned.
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

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.braviro.photo.watermark_camera.view.ChatBgView;
import com.braviro.photo.watermark_camera.view.WatermarkPreviewLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityAddWatermarkPhotoBinding implements ViewBinding {
  /**
   * The inflated root itself; getRoot returns it, and bind fills it by casting the view it was
   * given.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Typed as ChatBgView, so the view found under bgWatermark must be that class or a subclass, or
   * the cast in bind throws ClassCastException.
   */
  @NonNull
  public final ChatBgView bgWatermark;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivWorkTimeClock;

  @NonNull
  public final LinearLayout llAdd;

  @NonNull
  public final WatermarkPreviewLayout photoLayout;

  @NonNull
  public final FrameLayout saveLayout;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvWorkTimeStatus;

  @NonNull
  public final TextView tvXcTakePhoto;

  @NonNull
  public final LinearLayout workTimeStatusLayout;

  /**
   * Stores the given views without checks; bind is the path that ensures each is non-null, so a
   * direct caller must keep the NonNull promise itself.
   */
  public ActivityAddWatermarkPhotoBinding(@NonNull LinearLayout rootLayout,
      @NonNull ChatBgView bgWatermark, @NonNull FrameLayout contentLayout, @NonNull ImageView ivAdd,
      @NonNull ImageView ivBack, @NonNull ImageView ivPhoto, @NonNull ImageView ivWorkTimeClock,
      @NonNull LinearLayout llAdd, @NonNull WatermarkPreviewLayout photoLayout, @NonNull FrameLayout saveLayout,
      @NonNull RelativeLayout topBar, @NonNull TextView tvAdd, @NonNull TextView tvSave,
      @NonNull TextView tvWorkTimeStatus, @NonNull TextView tvXcTakePhoto,
      @NonNull LinearLayout workTimeStatusLayout) {
    this.rootLayout = rootLayout;
    this.bgWatermark = bgWatermark;
    this.contentLayout = contentLayout;
    this.ivAdd = ivAdd;
    this.ivBack = ivBack;
    this.ivPhoto = ivPhoto;
    this.ivWorkTimeClock = ivWorkTimeClock;
    this.llAdd = llAdd;
    this.photoLayout = photoLayout;
    this.saveLayout = saveLayout;
    this.topBar = topBar;
    this.tvAdd = tvAdd;
    this.tvSave = tvSave;
    this.tvWorkTimeStatus = tvWorkTimeStatus;
    this.tvXcTakePhoto = tvXcTakePhoto;
    this.workTimeStatusLayout = workTimeStatusLayout;
  }

  /**
   * Satisfies ViewBinding by returning the same root view that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container until some caller adds it to one.
   */
  @NonNull
  public static ActivityAddWatermarkPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddWatermarkPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params are built for that container type, but
    // attach is always false here; when attaching is requested it is done by the explicit addView
    // below.
    var root = inflater.inflate(LayoutRes.activity_add_watermark_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddWatermarkPhotoBinding bind(@NonNull View rootView) {
    // id always holds the id currently being searched, so when a lookup fails, the code after the
    // block reports exactly that id.
    int id = ViewIds.bgWatermark;
    // A null lookup breaks out of this labeled block, and success returns from inside it, so the
    // code after the block runs only on failure.
    missingId: {
      @Nullable ChatBgView bgWatermark = (ChatBgView) ViewBindings.findChildViewById(rootView, id);
      if (bgWatermark==null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      @Nullable FrameLayout contentLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout==null) {
        break missingId;
      }

      id = ViewIds.ivAdd;
      @Nullable ImageView ivAdd = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAdd==null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      @Nullable ImageView ivBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack==null) {
        break missingId;
      }

      // The ivPhoto field is filled from the id named iv_photo, unlike most ids here, which match
      // their field names.
      id = ViewIds.iv_photo;
      @Nullable ImageView ivPhoto = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto==null) {
        break missingId;
      }

      id = ViewIds.ivWorkTimeClock;
      @Nullable ImageView ivWorkTimeClock = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivWorkTimeClock==null) {
        break missingId;
      }

      id = ViewIds.llAdd;
      @Nullable LinearLayout llAdd = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llAdd==null) {
        break missingId;
      }

      id = ViewIds.photoLayout;
      @Nullable WatermarkPreviewLayout photoLayout = (WatermarkPreviewLayout) ViewBindings.findChildViewById(rootView, id);
      if (photoLayout==null) {
        break missingId;
      }

      id = ViewIds.saveLayout;
      @Nullable FrameLayout saveLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (saveLayout==null) {
        break missingId;
      }

      id = ViewIds.topBar;
      @Nullable RelativeLayout topBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (topBar==null) {
        break missingId;
      }

      id = ViewIds.tvAdd;
      @Nullable TextView tvAdd = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAdd==null) {
        break missingId;
      }

      id = ViewIds.tvSave;
      @Nullable TextView tvSave = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSave==null) {
        break missingId;
      }

      id = ViewIds.tvWorkTimeStatus;
      @Nullable TextView tvWorkTimeStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWorkTimeStatus==null) {
        break missingId;
      }

      id = ViewIds.tvXcTakePhoto;
      @Nullable TextView tvXcTakePhoto = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvXcTakePhoto==null) {
        break missingId;
      }

      id = ViewIds.workTimeStatusLayout;
      @Nullable LinearLayout workTimeStatusLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (workTimeStatusLayout==null) {
        break missingId;
      }

      // Reached only after all fifteen lookups found a view; the cast requires the layout's root
      // to be a LinearLayout, otherwise ClassCastException is thrown.
      return new ActivityAddWatermarkPhotoBinding((LinearLayout) rootView, bgWatermark, contentLayout, ivAdd, ivBack, ivPhoto, ivWorkTimeClock, llAdd, photoLayout, saveLayout, topBar, tvAdd, tvSave, tvWorkTimeStatus, tvXcTakePhoto, workTimeStatusLayout);
    }
    // getResourceName turns the failing id into its full resource name in package:type/entry form,
    // which the exception message carries.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
