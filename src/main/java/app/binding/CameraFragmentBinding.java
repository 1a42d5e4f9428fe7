/*
 * Holds typed references to the views of the camera fragment's layout, so callers can reach them
 * without repeated id lookups. inflate builds the tree from LayoutRes.fragment_camera, optionally
 * adds it to a parent, and hands the root to bind. bind finds each child by its ViewIds constant,
 * casts it to the field's declared type and passes all of them to the constructor, which only
 * stores them. If any lookup returns null, bind throws a NullPointerException naming that id's
 * resource, so a binding only exists when every listed view was found. The root must be a
 * CameraWatermarkGestureLayout; it is exposed both as rootView through getRoot and as
 * gestureLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import com.braviro.photo.watermark_camera.view.CameraGuideGridView;
import com.braviro.photo.watermark_camera.view.CameraWatermarkGestureLayout;
import com.braviro.photo.watermark_camera.view.ChatBgView;
import com.braviro.photo.watermark_camera.view.RoundCornerImageView;
import com.braviro.photo.watermark_camera.view.StitchGuideGridView;
import com.braviro.photo.watermark_camera.view.WatermarkPreviewLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * Every field is public and final and is set once by the constructor, so a binding describes one
 * inflated tree for its whole life; a re-inflated layout needs a new binding from inflate or bind.
 */
public final class CameraFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the view it was given, so it is the same object
   * as gestureLayout.
   */
  @NonNull
  public final CameraWatermarkGestureLayout rootView;

  @NonNull
  public final LinearLayout adRewardTimeLayout;

  /**
   * Typed as the custom ChatBgView, so the layout must place that class or a subclass at this id,
   * or the cast in bind fails.
   */
  @NonNull
  public final ChatBgView bgWatermark;

  @NonNull
  public final RelativeLayout bottomActionBar;

  @NonNull
  public final LinearLayout bottomAlbumLayout;

  @NonNull
  public final LinearLayout bottomCameraLayout;

  @NonNull
  public final RelativeLayout bottomControlsContainer;

  @NonNull
  public final ImageView bottomIvAlbum;

  @NonNull
  public final ImageView bottomIvCamera;

  @NonNull
  public final ImageView bottomIvVideo;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView bottomTvAlbum;

  @NonNull
  public final TextView bottomTvCamera;

  @NonNull
  public final TextView bottomTvVideo;

  @NonNull
  public final LinearLayout bottomVideoLayout;

  /**
   * The four focus fields are TextViews, not Buttons; bind casts the found views to TextView, so
   * the layout may use any TextView subclass at these ids but nothing else.
   */
  @NonNull
  public final TextView btnFocus0_5x;

  @NonNull
  public final TextView btnFocus10x;

  @NonNull
  public final TextView btnFocus1x;

  @NonNull
  public final TextView btnFocus2x;

  /**
   * Typed as Button, so the view with this id must be a Button or subclass; any other type makes
   * bind throw ClassCastException at the cast, before the null check is reached.
   */
  @NonNull
  public final Button btnRequestPermission;

  @NonNull
  public final CameraGuideGridView cameraGuideGrid;

  @NonNull
  public final WatermarkPreviewLayout cameraLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  /**
   * A plain View: bind does not cast it, so any view type at this id is accepted. The same holds
   * for delayTop, flashOverlay, focusIndicator, stitchFinishDivider and stitchUndoDivider.
   */
  @NonNull
  public final View delayBottom;

  @NonNull
  public final RelativeLayout delayLayout;

  @NonNull
  public final View delayTop;

  @NonNull
  public final FrameLayout deleteLayout;

  @NonNull
  public final SeekBar exposureSlider;

  @NonNull
  public final View flashOverlay;

  @NonNull
  public final LinearLayout focusControlLayout;

  @NonNull
  public final View focusIndicator;

  @NonNull
  public final FrameLayout homeEntryCard;

  /**
   * Unlike the ImageView fields around it, this one is typed as the custom RoundCornerImageView,
   * and bind casts to that class.
   */
  @NonNull
  public final RoundCornerImageView ivAlbum;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivCapture;

  @NonNull
  public final ImageView ivDot;

  @NonNull
  public final ImageView ivFlash;

  @NonNull
  public final ImageView ivFlip;

  @NonNull
  public final ImageView ivLookAdsLayout;

  /**
   * Declared as a LinearLayout while its neighbours are ImageViews; the view with this id must be
   * a LinearLayout for the cast in bind to pass.
   */
  @NonNull
  public final LinearLayout ivLookedAdsLayout;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivRecord;

  @NonNull
  public final ImageView ivWatermark;

  @NonNull
  public final ImageView ivWorkTimeClock;

  @NonNull
  public final LinearLayout llAlbum;

  @NonNull
  public final LinearLayout llFlash;

  @NonNull
  public final LinearLayout llFlip;

  @NonNull
  public final LinearLayout llMore;

  @NonNull
  public final LinearLayout llWatermark;

  @NonNull
  public final FrameLayout permissionLayout;

  /**
   * The CameraX PreviewView from androidx.camera.view; bind treats it as required, like every
   * other child.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final FrameLayout refreshLayout;

  @NonNull
  public final RelativeLayout refreshParentLayout;

  @NonNull
  public final FrameLayout rewardAdLayout;

  @NonNull
  public final FrameLayout rlLocationLayout;

  /**
   * Holds the same reference as rootView. bind assigns it from the root itself rather than
   * searching the children, so no child view is consulted for this field.
   */
  @NonNull
  public final CameraWatermarkGestureLayout gestureLayout;

  @NonNull
  public final View stitchFinishDivider;

  @NonNull
  public final LinearLayout stitchGuideLayout;

  /**
   * Typed as the custom StitchGuideGridView; bind casts the found view to that class.
   */
  @NonNull
  public final StitchGuideGridView stitchGuidePreview;

  @NonNull
  public final LinearLayout stitchLayoutEntry;

  @NonNull
  public final LinearLayout stitchModeEntry;

  @NonNull
  public final View stitchUndoDivider;

  @NonNull
  public final LinearLayout stopRecordLayout;

  @NonNull
  public final LinearLayout topActions;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final ImageView topImageView;

  @NonNull
  public final FrameLayout topServiceAdCloseHost;

  @NonNull
  public final FrameLayout topServiceAdContainer;

  @NonNull
  public final TextView tvAdArrivedTime;

  @NonNull
  public final TextView tvAdFreeTitle;

  @NonNull
  public final TextView tvDelay;

  @NonNull
  public final TextView tvHour;

  @NonNull
  public final TextView tvMinute;

  @NonNull
  public final TextView tvOpen;

  @NonNull
  public final TextView tvPermissionDesc;

  @NonNull
  public final TextView tvStitchFinish;

  @NonNull
  public final TextView tvStitchMode;

  @NonNull
  public final TextView tvStitchUndo;

  @NonNull
  public final TextView tvSupportAdFreeTime;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvWorkTimeStatus;

  @NonNull
  public final TextView tvXcTakePhoto;

  @NonNull
  public final TextView tvZoomRatioPreview;

  /**
   * Last field and also the last lookup in bind, so its absence is reported only when every view
   * checked before it was found.
   */
  @NonNull
  public final LinearLayout workTimeStatusLayout;

  public CameraFragmentBinding(@NonNull CameraWatermarkGestureLayout rootView,
      @NonNull LinearLayout adRewardTimeLayout, @NonNull ChatBgView bgWatermark,
      @NonNull RelativeLayout bottomActionBar, @NonNull LinearLayout bottomAlbumLayout,
      @NonNull LinearLayout bottomCameraLayout, @NonNull RelativeLayout bottomControlsContainer,
      @NonNull ImageView bottomIvAlbum, @NonNull ImageView bottomIvCamera,
      @NonNull ImageView bottomIvVideo, @NonNull RelativeLayout bottomLayout,
      @NonNull TextView bottomTvAlbum, @NonNull TextView bottomTvCamera,
      @NonNull TextView bottomTvVideo, @NonNull LinearLayout bottomVideoLayout,
      @NonNull TextView btnFocus0_5x, @NonNull TextView btnFocus10x, @NonNull TextView btnFocus1x,
      @NonNull TextView btnFocus2x, @NonNull Button btnRequestPermission,
      @NonNull CameraGuideGridView cameraGuideGrid, @NonNull WatermarkPreviewLayout cameraLayout,
      @NonNull RelativeLayout contentLayout, @NonNull View delayBottom,
      @NonNull RelativeLayout delayLayout, @NonNull View delayTop,
      @NonNull FrameLayout deleteLayout, @NonNull SeekBar exposureSlider, @NonNull View flashOverlay,
      @NonNull LinearLayout focusControlLayout, @NonNull View focusIndicator,
      @NonNull FrameLayout homeEntryCard, @NonNull RoundCornerImageView ivAlbum,
      @NonNull ImageView ivArrow, @NonNull ImageView ivCapture, @NonNull ImageView ivDot,
      @NonNull ImageView ivFlash, @NonNull ImageView ivFlip, @NonNull ImageView ivLookAdsLayout,
      @NonNull LinearLayout ivLookedAdsLayout, @NonNull ImageView ivMore,
      @NonNull ImageView ivRecord, @NonNull ImageView ivWatermark, @NonNull ImageView ivWorkTimeClock,
      @NonNull LinearLayout llAlbum, @NonNull LinearLayout llFlash, @NonNull LinearLayout llFlip,
      @NonNull LinearLayout llMore, @NonNull LinearLayout llWatermark,
      @NonNull FrameLayout permissionLayout, @NonNull PreviewView previewView,
      @NonNull FrameLayout refreshLayout, @NonNull RelativeLayout refreshParentLayout,
      @NonNull FrameLayout rewardAdLayout, @NonNull FrameLayout rlLocationLayout,
      @NonNull CameraWatermarkGestureLayout gestureLayout,
      @NonNull View stitchFinishDivider, @NonNull LinearLayout stitchGuideLayout,
      @NonNull StitchGuideGridView stitchGuidePreview, @NonNull LinearLayout stitchLayoutEntry,
      @NonNull LinearLayout stitchModeEntry, @NonNull View stitchUndoDivider,
      @NonNull LinearLayout stopRecordLayout, @NonNull LinearLayout topActions,
      @NonNull RelativeLayout topBar, @NonNull ImageView topImageView,
      @NonNull FrameLayout topServiceAdCloseHost, @NonNull FrameLayout topServiceAdContainer,
      @NonNull TextView tvAdArrivedTime, @NonNull TextView tvAdFreeTitle, @NonNull TextView tvDelay,
      @NonNull TextView tvHour, @NonNull TextView tvMinute, @NonNull TextView tvOpen,
      @NonNull TextView tvPermissionDesc, @NonNull TextView tvStitchFinish,
      @NonNull TextView tvStitchMode, @NonNull TextView tvStitchUndo,
      @NonNull TextView tvSupportAdFreeTime, @NonNull TextView tvTime,
      @NonNull TextView tvWorkTimeStatus, @NonNull TextView tvXcTakePhoto,
      @NonNull TextView tvZoomRatioPreview, @NonNull LinearLayout workTimeStatusLayout) {
    this.rootView = rootView;
    this.adRewardTimeLayout = adRewardTimeLayout;
    this.bgWatermark = bgWatermark;
    this.bottomActionBar = bottomActionBar;
    this.bottomAlbumLayout = bottomAlbumLayout;
    this.bottomCameraLayout = bottomCameraLayout;
    this.bottomControlsContainer = bottomControlsContainer;
    this.bottomIvAlbum = bottomIvAlbum;
    this.bottomIvCamera = bottomIvCamera;
    this.bottomIvVideo = bottomIvVideo;
    this.bottomLayout = bottomLayout;
    this.bottomTvAlbum = bottomTvAlbum;
    this.bottomTvCamera = bottomTvCamera;
    this.bottomTvVideo = bottomTvVideo;
    this.bottomVideoLayout = bottomVideoLayout;
    this.btnFocus0_5x = btnFocus0_5x;
    this.btnFocus10x = btnFocus10x;
    this.btnFocus1x = btnFocus1x;
    this.btnFocus2x = btnFocus2x;
    this.btnRequestPermission = btnRequestPermission;
    this.cameraGuideGrid = cameraGuideGrid;
    this.cameraLayout = cameraLayout;
    this.contentLayout = contentLayout;
    this.delayBottom = delayBottom;
    this.delayLayout = delayLayout;
    this.delayTop = delayTop;
    this.deleteLayout = deleteLayout;
    this.exposureSlider = exposureSlider;
    this.flashOverlay = flashOverlay;
    this.focusControlLayout = focusControlLayout;
    this.focusIndicator = focusIndicator;
    this.homeEntryCard = homeEntryCard;
    this.ivAlbum = ivAlbum;
    this.ivArrow = ivArrow;
    this.ivCapture = ivCapture;
    this.ivDot = ivDot;
    this.ivFlash = ivFlash;
    this.ivFlip = ivFlip;
    this.ivLookAdsLayout = ivLookAdsLayout;
    this.ivLookedAdsLayout = ivLookedAdsLayout;
    this.ivMore = ivMore;
    this.ivRecord = ivRecord;
    this.ivWatermark = ivWatermark;
    this.ivWorkTimeClock = ivWorkTimeClock;
    this.llAlbum = llAlbum;
    this.llFlash = llFlash;
    this.llFlip = llFlip;
    this.llMore = llMore;
    this.llWatermark = llWatermark;
    this.permissionLayout = permissionLayout;
    this.previewView = previewView;
    this.refreshLayout = refreshLayout;
    this.refreshParentLayout = refreshParentLayout;
    this.rewardAdLayout = rewardAdLayout;
    this.rlLocationLayout = rlLocationLayout;
    // bind passes the cast root here, so this field and rootView end up pointing at one view.
    this.gestureLayout = gestureLayout;
    this.stitchFinishDivider = stitchFinishDivider;
    this.stitchGuideLayout = stitchGuideLayout;
    this.stitchGuidePreview = stitchGuidePreview;
    this.stitchLayoutEntry = stitchLayoutEntry;
    this.stitchModeEntry = stitchModeEntry;
    this.stitchUndoDivider = stitchUndoDivider;
    this.stopRecordLayout = stopRecordLayout;
    this.topActions = topActions;
    this.topBar = topBar;
    this.topImageView = topImageView;
    this.topServiceAdCloseHost = topServiceAdCloseHost;
    this.topServiceAdContainer = topServiceAdContainer;
    this.tvAdArrivedTime = tvAdArrivedTime;
    this.tvAdFreeTitle = tvAdFreeTitle;
    this.tvDelay = tvDelay;
    this.tvHour = tvHour;
    this.tvMinute = tvMinute;
    this.tvOpen = tvOpen;
    this.tvPermissionDesc = tvPermissionDesc;
    this.tvStitchFinish = tvStitchFinish;
    this.tvStitchMode = tvStitchMode;
    this.tvStitchUndo = tvStitchUndo;
    this.tvSupportAdFreeTime = tvSupportAdFreeTime;
    this.tvTime = tvTime;
    this.tvWorkTimeStatus = tvWorkTimeStatus;
    this.tvXcTakePhoto = tvXcTakePhoto;
    this.tvZoomRatioPreview = tvZoomRatioPreview;
    this.workTimeStatusLayout = workTimeStatusLayout;
  }

  /**
   * Narrows ViewBinding's View return type to CameraWatermarkGestureLayout, so callers get the
   * gesture layout's own methods without a cast.
   */
  @Override
  @NonNull
  public CameraWatermarkGestureLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a fresh view tree on each call and binds it. parent may be null only when
   * attachToParent is false, because the attach step dereferences it.
   */
  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params suited to
    // parent without adding the view, so the root gets matching params whether or not it is
    // attached below.
    View root = inflater.inflate(LayoutRes.fragment_camera, parent, false);
    if (attachToParent) {
      // Adding the view here instead of inflating with attachToRoot true keeps the inflated root
      // as the value handed to bind; with true, LayoutInflater would return parent instead.
      parent.addView(root);
    }
    // If bind throws because a child is missing, a root added above stays in parent.
    return bind(root);
  }

  /**
   * Works on an already inflated tree whose root is a CameraWatermarkGestureLayout. That root type
   * is checked only by the cast after the rlLocationLayout lookup, so a tree that also lacks a
   * child reports the missing id first and never reaches the cast.
   */
  @NonNull
  public static CameraFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The labeled block lets each failed check jump past the constructor call to the error code
    // after the block; the return at its end is the only normal way out.
    missingId: {
      // id is overwritten before each lookup so that, at a break, it holds exactly the id whose
      // lookup returned null. Example: if adRewardTimeLayout and bgWatermark are found but
      // bottomActionBar is not, id holds ViewIds.bottomActionBar when the break happens.
      id = ViewIds.adRewardTimeLayout;
      // Casting null succeeds, so a missing view reaches the null check below; only a present view
      // of the wrong type fails on this line, with ClassCastException instead of the missing-id
      // error.
      LinearLayout adRewardTimeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (adRewardTimeLayout == null) {
        break missingId;
      }

      id = ViewIds.bgWatermark;
      ChatBgView bgWatermark = (ChatBgView) ViewBindings.findChildViewById(rootView, id);
      if (bgWatermark == null) {
        break missingId;
      }

      id = ViewIds.bottomActionBar;
      RelativeLayout bottomActionBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomActionBar == null) {
        break missingId;
      }

      id = ViewIds.bottomAlbumLayout;
      LinearLayout bottomAlbumLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomAlbumLayout == null) {
        break missingId;
      }

      id = ViewIds.bottomCameraLayout;
      LinearLayout bottomCameraLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomCameraLayout == null) {
        break missingId;
      }

      id = ViewIds.bottomControlsContainer;
      RelativeLayout bottomControlsContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomControlsContainer == null) {
        break missingId;
      }

      id = ViewIds.bottomIvAlbum;
      ImageView bottomIvAlbum = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bottomIvAlbum == null) {
        break missingId;
      }

      id = ViewIds.bottomIvCamera;
      ImageView bottomIvCamera = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bottomIvCamera == null) {
        break missingId;
      }

      id = ViewIds.bottomIvVideo;
      ImageView bottomIvVideo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bottomIvVideo == null) {
        break missingId;
      }

      id = ViewIds.bottomLayout;
      RelativeLayout bottomLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ViewIds.bottomTvAlbum;
      TextView bottomTvAlbum = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bottomTvAlbum == null) {
        break missingId;
      }

      id = ViewIds.bottomTvCamera;
      TextView bottomTvCamera = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bottomTvCamera == null) {
        break missingId;
      }

      id = ViewIds.bottomTvVideo;
      TextView bottomTvVideo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bottomTvVideo == null) {
        break missingId;
      }

      id = ViewIds.bottomVideoLayout;
      LinearLayout bottomVideoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomVideoLayout == null) {
        break missingId;
      }

      // The four focus lookups run in the order 0_5x, 10x, 1x, 2x. If both btnFocus10x and
      // btnFocus2x are absent, the error names btnFocus10x, because its check comes first.
      id = ViewIds.btnFocus0_5x;
      TextView btnFocus0_5x = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnFocus0_5x == null) {
        break missingId;
      }

      id = ViewIds.btnFocus10x;
      TextView btnFocus10x = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnFocus10x == null) {
        break missingId;
      }

      id = ViewIds.btnFocus1x;
      TextView btnFocus1x = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnFocus1x == null) {
        break missingId;
      }

      id = ViewIds.btnFocus2x;
      TextView btnFocus2x = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnFocus2x == null) {
        break missingId;
      }

      id = ViewIds.btnRequestPermission;
      Button btnRequestPermission = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnRequestPermission == null) {
        break missingId;
      }

      id = ViewIds.cameraGuideGrid;
      // Like ChatBgView, RoundCornerImageView and StitchGuideGridView, this custom class must
      // appear at its id exactly as cast; a plain View or a different custom view throws
      // ClassCastException.
      CameraGuideGridView cameraGuideGrid = (CameraGuideGridView) ViewBindings.findChildViewById(rootView, id);
      if (cameraGuideGrid == null) {
        break missingId;
      }

      id = ViewIds.cameraLayout;
      WatermarkPreviewLayout cameraLayout = (WatermarkPreviewLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraLayout == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.delayBottom;
      // No cast here: the local is a View, so whatever view carries this id satisfies the check.
      View delayBottom = ViewBindings.findChildViewById(rootView, id);
      if (delayBottom == null) {
        break missingId;
      }

      id = ViewIds.delayLayout;
      RelativeLayout delayLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (delayLayout == null) {
        break missingId;
      }

      id = ViewIds.delayTop;
      View delayTop = ViewBindings.findChildViewById(rootView, id);
      if (delayTop == null) {
        break missingId;
      }

      id = ViewIds.deleteLayout;
      FrameLayout deleteLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      // Cast to SeekBar; bind only checks presence and type and leaves the slider's range and
      // progress as the layout sets them.
      id = ViewIds.exposureSlider;
      SeekBar exposureSlider = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (exposureSlider == null) {
        break missingId;
      }

      id = ViewIds.flashOverlay;
      View flashOverlay = ViewBindings.findChildViewById(rootView, id);
      if (flashOverlay == null) {
        break missingId;
      }

      id = ViewIds.focusControlLayout;
      LinearLayout focusControlLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (focusControlLayout == null) {
        break missingId;
      }

      id = ViewIds.focusIndicator;
      View focusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (focusIndicator == null) {
        break missingId;
      }

      id = ViewIds.homeEntryCard;
      FrameLayout homeEntryCard = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (homeEntryCard == null) {
        break missingId;
      }

      id = ViewIds.ivAlbum;
      RoundCornerImageView ivAlbum = (RoundCornerImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAlbum == null) {
        break missingId;
      }

      id = ViewIds.ivArrow;
      ImageView ivArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = ViewIds.ivCapture;
      ImageView ivCapture = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCapture == null) {
        break missingId;
      }

      id = ViewIds.ivDot;
      ImageView ivDot = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDot == null) {
        break missingId;
      }

      id = ViewIds.ivFlash;
      ImageView ivFlash = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivFlash == null) {
        break missingId;
      }

      id = ViewIds.ivFlip;
      ImageView ivFlip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivFlip == null) {
        break missingId;
      }

      id = ViewIds.ivLookAdsLayout;
      ImageView ivLookAdsLayout = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLookAdsLayout == null) {
        break missingId;
      }

      id = ViewIds.ivLookedAdsLayout;
      LinearLayout ivLookedAdsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (ivLookedAdsLayout == null) {
        break missingId;
      }

      id = ViewIds.ivMore;
      ImageView ivMore = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = ViewIds.ivRecord;
      ImageView ivRecord = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRecord == null) {
        break missingId;
      }

      id = ViewIds.ivWatermark;
      ImageView ivWatermark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivWatermark == null) {
        break missingId;
      }

      id = ViewIds.ivWorkTimeClock;
      ImageView ivWorkTimeClock = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivWorkTimeClock == null) {
        break missingId;
      }

      id = ViewIds.llAlbum;
      LinearLayout llAlbum = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llAlbum == null) {
        break missingId;
      }

      id = ViewIds.llFlash;
      LinearLayout llFlash = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llFlash == null) {
        break missingId;
      }

      id = ViewIds.llFlip;
      LinearLayout llFlip = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llFlip == null) {
        break missingId;
      }

      id = ViewIds.llMore;
      LinearLayout llMore = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llMore == null) {
        break missingId;
      }

      id = ViewIds.llWatermark;
      LinearLayout llWatermark = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llWatermark == null) {
        break missingId;
      }

      id = ViewIds.permissionLayout;
      FrameLayout permissionLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = ViewIds.previewView;
      PreviewView previewView = (PreviewView) ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = ViewIds.refreshLayout;
      FrameLayout refreshLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.refreshParentLayout;
      RelativeLayout refreshParentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshParentLayout == null) {
        break missingId;
      }

      id = ViewIds.rewardAdLayout;
      FrameLayout rewardAdLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rewardAdLayout == null) {
        break missingId;
      }

      id = ViewIds.rlLocationLayout;
      FrameLayout rlLocationLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlLocationLayout == null) {
        break missingId;
      }

      // Not a lookup: the root itself is reused as gestureLayout. It needs no null check, but it
      // throws ClassCastException if the root is another type, and only after every earlier child
      // was found.
      CameraWatermarkGestureLayout gestureLayout = (CameraWatermarkGestureLayout) rootView;

      // Lookups resume after the root cast; id still holds ViewIds.rlLocationLayout until this
      // assignment, which is harmless because nothing between them can break.
      id = ViewIds.stitchFinishDivider;
      View stitchFinishDivider = ViewBindings.findChildViewById(rootView, id);
      if (stitchFinishDivider == null) {
        break missingId;
      }

      id = ViewIds.stitchGuideLayout;
      LinearLayout stitchGuideLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (stitchGuideLayout == null) {
        break missingId;
      }

      id = ViewIds.stitchGuidePreview;
      StitchGuideGridView stitchGuidePreview = (StitchGuideGridView) ViewBindings.findChildViewById(rootView, id);
      if (stitchGuidePreview == null) {
        break missingId;
      }

      id = ViewIds.stitchLayoutEntry;
      LinearLayout stitchLayoutEntry = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (stitchLayoutEntry == null) {
        break missingId;
      }

      id = ViewIds.stitchModeEntry;
      LinearLayout stitchModeEntry = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (stitchModeEntry == null) {
        break missingId;
      }

      id = ViewIds.stitchUndoDivider;
      View stitchUndoDivider = ViewBindings.findChildViewById(rootView, id);
      if (stitchUndoDivider == null) {
        break missingId;
      }

      id = ViewIds.stopRecordLayout;
      LinearLayout stopRecordLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (stopRecordLayout == null) {
        break missingId;
      }

      id = ViewIds.topActions;
      LinearLayout topActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topActions == null) {
        break missingId;
      }

      id = ViewIds.topBar;
      RelativeLayout topBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = ViewIds.topImageView;
      ImageView topImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (topImageView == null) {
        break missingId;
      }

      id = ViewIds.topServiceAdCloseHost;
      FrameLayout topServiceAdCloseHost = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (topServiceAdCloseHost == null) {
        break missingId;
      }

      id = ViewIds.topServiceAdContainer;
      FrameLayout topServiceAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (topServiceAdContainer == null) {
        break missingId;
      }

      id = ViewIds.tvAdArrivedTime;
      TextView tvAdArrivedTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAdArrivedTime == null) {
        break missingId;
      }

      id = ViewIds.tvAdFreeTitle;
      TextView tvAdFreeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAdFreeTitle == null) {
        break missingId;
      }

      id = ViewIds.tvDelay;
      TextView tvDelay = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDelay == null) {
        break missingId;
      }

      id = ViewIds.tvHour;
      TextView tvHour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHour == null) {
        break missingId;
      }

      id = ViewIds.tvMinute;
      TextView tvMinute = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMinute == null) {
        break missingId;
      }

      id = ViewIds.tvOpen;
      TextView tvOpen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOpen == null) {
        break missingId;
      }

      id = ViewIds.tvPermissionDesc;
      TextView tvPermissionDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionDesc == null) {
        break missingId;
      }

      id = ViewIds.tvStitchFinish;
      TextView tvStitchFinish = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStitchFinish == null) {
        break missingId;
      }

      id = ViewIds.tvStitchMode;
      TextView tvStitchMode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStitchMode == null) {
        break missingId;
      }

      id = ViewIds.tvStitchUndo;
      TextView tvStitchUndo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStitchUndo == null) {
        break missingId;
      }

      id = ViewIds.tvSupportAdFreeTime;
      TextView tvSupportAdFreeTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSupportAdFreeTime == null) {
        break missingId;
      }

      id = ViewIds.tvTime;
      TextView tvTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = ViewIds.tvWorkTimeStatus;
      TextView tvWorkTimeStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWorkTimeStatus == null) {
        break missingId;
      }

      id = ViewIds.tvXcTakePhoto;
      TextView tvXcTakePhoto = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvXcTakePhoto == null) {
        break missingId;
      }

      id = ViewIds.tvZoomRatioPreview;
      TextView tvZoomRatioPreview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvZoomRatioPreview == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local handed to the constructor is non-null.
      id = ViewIds.workTimeStatusLayout;
      LinearLayout workTimeStatusLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (workTimeStatusLayout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The argument order must match the constructor's
      // parameter list exactly. rootView is cast again here for the first parameter, so rootView
      // and gestureLayout refer to one object.
      return new CameraFragmentBinding((CameraWatermarkGestureLayout) rootView, adRewardTimeLayout,
          bgWatermark, bottomActionBar, bottomAlbumLayout, bottomCameraLayout,
          bottomControlsContainer, bottomIvAlbum, bottomIvCamera, bottomIvVideo, bottomLayout,
          bottomTvAlbum, bottomTvCamera, bottomTvVideo, bottomVideoLayout, btnFocus0_5x,
          btnFocus10x, btnFocus1x, btnFocus2x, btnRequestPermission, cameraGuideGrid, cameraLayout,
          contentLayout, delayBottom, delayLayout, delayTop, deleteLayout, exposureSlider,
          flashOverlay, focusControlLayout, focusIndicator, homeEntryCard, ivAlbum, ivArrow,
          ivCapture, ivDot, ivFlash, ivFlip, ivLookAdsLayout, ivLookedAdsLayout, ivMore, ivRecord,
          ivWatermark, ivWorkTimeClock, llAlbum, llFlash, llFlip, llMore, llWatermark,
          permissionLayout, previewView, refreshLayout, refreshParentLayout, rewardAdLayout,
          rlLocationLayout, gestureLayout, stitchFinishDivider, stitchGuideLayout,
          stitchGuidePreview, stitchLayoutEntry, stitchModeEntry, stitchUndoDivider,
          stopRecordLayout, topActions, topBar, topImageView, topServiceAdCloseHost,
          topServiceAdContainer, tvAdArrivedTime, tvAdFreeTitle, tvDelay, tvHour, tvMinute, tvOpen,
          tvPermissionDesc, tvStitchFinish, tvStitchMode, tvStitchUndo, tvSupportAdFreeTime, tvTime,
          tvWorkTimeStatus, tvXcTakePhoto, tvZoomRatioPreview, workTimeStatusLayout);
    }
    // Control reaches here only through a break, with id set to the failed lookup. getResourceName
    // turns that number into its full resource name for a readable message, and throws
    // Resources.NotFoundException if the id is not known to these Resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
