/*
 * Binds the layout item_video, whose root is a FrameLayout. bind stores that root twice, as
 * rootView and as rootFrame. It then looks up nine child views by ID, among them a SeekBar, two
 * time labels and a RatioVideoView. The first view not found stops binding with a
 * NullPointerException naming its resource entry. inflate builds the tree against an optional
 * parent and then calls bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviro.photo.watermark_camera.view.RatioVideoView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemVideoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * The same object as rootView. It is taken by casting the root, not by a lookup, so it can never
   * be the missing view.
   */
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final LinearLayout controlLayout;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final ImageView ivVideoCover;

  @NonNull
  public final FrameLayout playPauseTouchTarget;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final RatioVideoView video;

  /**
   * Eleven parameters, matching the fields in order. rootView and rootFrame are expected to be the
   * same view when built by bind.
   */
  public ItemVideoBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootFrame,
      @NonNull LinearLayout controlLayout, @NonNull ImageView ivPlay, @NonNull ImageView ivPlayPause,
      @NonNull ImageView ivVideoCover, @NonNull FrameLayout playPauseTouchTarget,
      @NonNull SeekBar seekBar, @NonNull TextView tvCurrentTime, @NonNull TextView tvTotalTime,
      @NonNull RatioVideoView video) {
    this.rootView = rootView;
    this.rootFrame = rootFrame;
    this.controlLayout = controlLayout;
    this.ivPlay = ivPlay;
    this.ivPlayPause = ivPlayPause;
    this.ivVideoCover = ivVideoCover;
    this.playPauseTouchTarget = playPauseTouchTarget;
    this.seekBar = seekBar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
    this.video = video;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the item's own root, which bind
    // requires. parent only supplies LayoutParams.
    View root = inflater.inflate(LayoutRes.item_video, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException even if every child is present.
      FrameLayout rootFrame = (FrameLayout) rootView;
      // The ID entry control_layout differs from the field name controlLayout, and the same holds
      // for iv_play_pause and seek_bar below. Error messages show these entry names.
      id = ViewIds.control_layout;
      LinearLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = ViewIds.ivPlay;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      // Looked up separately from ivPlay, so the layout must contain both image views, each with
      // its own ID.
      id = ViewIds.iv_play_pause;
      ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPause == null) {
        break missingId;
      }

      id = ViewIds.ivVideoCover;
      ImageView ivVideoCover = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoCover == null) {
        break missingId;
      }

      id = ViewIds.playPauseTouchTarget;
      FrameLayout playPauseTouchTarget = ViewBindings.findChildViewById(rootView, id);
      if (playPauseTouchTarget == null) {
        break missingId;
      }

      id = ViewIds.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = ViewIds.tvCurrentTime;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = ViewIds.tvTotalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = ViewIds.video;
      // Typed as an app-specific VideoView class, so a plain VideoView with this ID fails the
      // cast.
      RatioVideoView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. The root is passed twice, once for rootView
      // and once via rootFrame.
      return new ItemVideoBinding((FrameLayout) rootView, rootFrame, controlLayout, ivPlay,
          ivPlayPause, ivVideoCover, playPauseTouchTarget, seekBar, tvCurrentTime, tvTotalTime,
          video);
    }
    // id holds the first of the nine IDs that was not found, in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
