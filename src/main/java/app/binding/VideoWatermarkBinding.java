/*
 * Binds the video watermark screen. inflate builds LayoutRes.activity_video_watermark, and bind
 * looks up twenty required children and returns a binding that holds each as a final field. The
 * children run from the top bar and save controls, through the TextureView named video, the seek
 * bar and time labels, and the export progress views, to the watermark overlay. Any missing child
 * stops bind with a NullPointerException naming it, so no partly filled binding is returned. The
 * one-argument inflate is the unparented form of the three-argument one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.VideoWatermarkOverlayView;

public final class VideoWatermarkBinding implements ViewBinding {

  /**
   * Root of the layout; bind casts the given view to LinearLayout, so any other root type throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView cancelExport;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final ProgressBar exportProgress;

  @NonNull
  public final LinearLayout exportProgressLayout;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final LinearLayout llAdd;

  @NonNull
  public final LinearLayout playbackControls;

  @NonNull
  public final FrameLayout saveLayout;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvExportProgress;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final TextureView video;

  @NonNull
  public final FrameLayout videoFrame;

  @NonNull
  public final VideoWatermarkOverlayView watermarkOverlay;

  /**
   * Assigns all twenty views without checking them; bind is the path that ensures every one was
   * found.
   */
  public VideoWatermarkBinding(@NonNull LinearLayout root, @NonNull TextView cancelExport,
      @NonNull FrameLayout contentLayout, @NonNull ProgressBar exportProgress,
      @NonNull LinearLayout exportProgressLayout, @NonNull ImageView ivAdd,
      @NonNull ImageView ivBack, @NonNull ImageView ivPlayPause, @NonNull LinearLayout llAdd,
      @NonNull LinearLayout playbackControls, @NonNull FrameLayout saveLayout,
      @NonNull SeekBar seekBar, @NonNull RelativeLayout topBar, @NonNull TextView tvAdd,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvExportProgress, @NonNull TextView tvSave,
      @NonNull TextView tvTotalTime, @NonNull TextureView video, @NonNull FrameLayout videoFrame,
      @NonNull VideoWatermarkOverlayView watermarkOverlay) {
    this.root = root;
    this.cancelExport = cancelExport;
    this.contentLayout = contentLayout;
    this.exportProgress = exportProgress;
    this.exportProgressLayout = exportProgressLayout;
    this.ivAdd = ivAdd;
    this.ivBack = ivBack;
    this.ivPlayPause = ivPlayPause;
    this.llAdd = llAdd;
    this.playbackControls = playbackControls;
    this.saveLayout = saveLayout;
    this.seekBar = seekBar;
    this.topBar = topBar;
    this.tvAdd = tvAdd;
    this.tvCurrentTime = tvCurrentTime;
    this.tvExportProgress = tvExportProgress;
    this.tvSave = tvSave;
    this.tvTotalTime = tvTotalTime;
    this.video = video;
    this.videoFrame = videoFrame;
    this.watermarkOverlay = watermarkOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static VideoWatermarkBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root's layout_* attributes are not
    // applied until a container adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoWatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the return value is this layout's root, not the parent; a given
    // parent still supplies layout parameters.
    View root = inflater.inflate(LayoutRes.activity_video_watermark, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoWatermarkBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child view that is missing.
    int id;
    // Each step stores the ID in id before looking it up, so when a lookup returns null the break
    // leaves id holding that ID. Because the lookups run in this order, a missing cancelExport is
    // reported ahead of any later gap.
    missingId: {
      id = ViewIds.cancelExport;
      TextView cancelExport = ViewBindings.findChildViewById(rootView, id);
      if (cancelExport == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.exportProgress;
      ProgressBar exportProgress = ViewBindings.findChildViewById(rootView, id);
      if (exportProgress == null) {
        break missingId;
      }

      id = ViewIds.exportProgressLayout;
      LinearLayout exportProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (exportProgressLayout == null) {
        break missingId;
      }

      id = ViewIds.ivAdd;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ViewIds.ivPlayPause;
      ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPause == null) {
        break missingId;
      }

      id = ViewIds.llAdd;
      LinearLayout llAdd = ViewBindings.findChildViewById(rootView, id);
      if (llAdd == null) {
        break missingId;
      }

      id = ViewIds.playbackControls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      id = ViewIds.saveLayout;
      FrameLayout saveLayout = ViewBindings.findChildViewById(rootView, id);
      if (saveLayout == null) {
        break missingId;
      }

      id = ViewIds.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = ViewIds.topBar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = ViewIds.tvAdd;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      id = ViewIds.tvCurrentTime;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = ViewIds.tvExportProgress;
      TextView tvExportProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvExportProgress == null) {
        break missingId;
      }

      id = ViewIds.tvSave;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = ViewIds.tvTotalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Found like any other child; the binding does not touch this TextureView's surface, so
      // putting frames on it is left to the code holding the binding.
      id = ViewIds.video;
      TextureView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = ViewIds.videoFrame;
      FrameLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      id = ViewIds.watermarkOverlay;
      // The generic lookup's result is cast to VideoWatermarkOverlayView at this assignment, so a
      // view with this ID of another class throws ClassCastException here instead of taking the
      // break.
      VideoWatermarkOverlayView watermarkOverlay = ViewBindings.findChildViewById(rootView, id);
      if (watermarkOverlay == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed. Argument order must match the constructor's
      // parameter order, since several neighbours share a type and a swap would still compile.
      return new VideoWatermarkBinding((LinearLayout) rootView, cancelExport, contentLayout,
          exportProgress, exportProgressLayout, ivAdd, ivBack, ivPlayPause, llAdd, playbackControls,
          saveLayout, seekBar, topBar, tvAdd, tvCurrentTime, tvExportProgress, tvSave, tvTotalTime,
          video, videoFrame, watermarkOverlay);
    }
    // getResourceName gives the package:type/entry name of the stored ID, so a missing seekBar is
    // reported by its name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
