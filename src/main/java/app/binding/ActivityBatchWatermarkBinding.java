/*
 * Gives typed access to the batch watermark screen's views. inflate creates the view tree from the
 * layout, attaches it if asked, and passes its root to bind. bind looks up 35 descendants by id in
 * a fixed order and casts each to its field type. Only when all are found does it build the object
 * through the constructor, which stores each argument in the matching field. A missing view stops
 * the lookups and throws NullPointerException naming that id; a view of the wrong class throws
 * ClassCastException at its cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.braviro.photo.watermark_camera.view.BatchPreviewSwipeLayout;
import com.braviro.photo.watermark_camera.view.ChatBgView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the batch watermark screen. All 36 fields are final and non-null once bind
 * succeeds. Adding or removing a view means changing the field, the constructor parameter and the
 * bind step together, in the same order.
 */
public final class ActivityBatchWatermarkBinding implements ViewBinding {
  /**
   * Not found by id: bind casts the view it was given and stores it here, and getRoot returns this
   * same object.
   */
  @NonNull
  public final FrameLayout rootLayout;

  /**
   * First id looked up, so it is the one named whenever the root has no children at all.
   */
  @NonNull
  public final FrameLayout batchSaveTouchTarget;

  /**
   * The only CoordinatorLayout field; the layout must use the androidx CoordinatorLayout class or
   * a subclass under this id.
   */
  @NonNull
  public final CoordinatorLayout batchUndoHost;

  /**
   * Typed as a custom view class, so bind succeeds only if the layout declares that class or a
   * subclass under this id.
   */
  @NonNull
  public final ChatBgView bgWatermark;

  @NonNull
  public final FrameLayout btnAddPhoto;

  @NonNull
  public final FrameLayout btnAddPhotoVisual;

  /**
   * The only Button field. A plain TextView under this id fails the Button cast.
   */
  @NonNull
  public final Button btnCancelExport;

  @NonNull
  public final FrameLayout btnDismissOriginalAddress;

  @NonNull
  public final TextView btnManualOriginalAddress;

  @NonNull
  public final TextView btnRetryOriginalAddress;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final LinearLayout exportOverlay;

  /**
   * One of two ProgressBar fields; originalAddressProgress is the other, and each id is checked
   * separately.
   */
  @NonNull
  public final ProgressBar initializationProgress;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBatchModifyIcon;

  @NonNull
  public final ImageView ivDismissOriginalAddress;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final LinearLayout llChangeWatermark;

  @NonNull
  public final LinearLayout llEditWatermark;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final FrameLayout multiPhotoPreviewCanvas;

  @NonNull
  public final ProgressBar originalAddressProgress;

  @NonNull
  public final FrameLayout originalAddressStatusBar;

  /**
   * The only field typed as plain View, so code using it reaches only View methods unless it
   * casts.
   */
  @NonNull
  public final View originalAddressStatusVisual;

  @NonNull
  public final BatchPreviewSwipeLayout photoLayout;

  /**
   * Must be the androidx RecyclerView; the layout's class must match this import for the cast in
   * bind.
   */
  @NonNull
  public final RecyclerView rvThumbnails;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Despite its prefix this is a FrameLayout. The tvBatchModifyVisual view below is a
   * LinearLayout. Field types follow the layout, not the name prefix, and each cast in bind must
   * match them.
   */
  @NonNull
  public final FrameLayout tvBatchModify;

  /**
   * Unlike tvBatchModify and tvBatchModifyVisual, this tv-prefixed field really is a TextView.
   */
  @NonNull
  public final TextView tvBatchModifyLabel;

  @NonNull
  public final LinearLayout tvBatchModifyVisual;

  @NonNull
  public final TextView tvBatchSave;

  @NonNull
  public final TextView tvExportProgress;

  @NonNull
  public final TextView tvOriginalAddressStatus;

  @NonNull
  public final TextView tvWorkTimeStatus;

  @NonNull
  public final TextView tvXcTakePhoto;

  @NonNull
  public final LinearLayout workTimeStatusLayout;

  /**
   * Arguments are positional and many share a type. Swapping two FrameLayout or TextView arguments
   * still compiles but puts views in the wrong fields.
   */
  public ActivityBatchWatermarkBinding(@NonNull FrameLayout rootLayout,
      @NonNull FrameLayout batchSaveTouchTarget, @NonNull CoordinatorLayout batchUndoHost,
      @NonNull ChatBgView bgWatermark, @NonNull FrameLayout btnAddPhoto,
      @NonNull FrameLayout btnAddPhotoVisual, @NonNull Button btnCancelExport,
      @NonNull FrameLayout btnDismissOriginalAddress, @NonNull TextView btnManualOriginalAddress,
      @NonNull TextView btnRetryOriginalAddress, @NonNull FrameLayout contentLayout,
      @NonNull LinearLayout exportOverlay, @NonNull ProgressBar initializationProgress,
      @NonNull ImageView ivBack, @NonNull ImageView ivBatchModifyIcon,
      @NonNull ImageView ivDismissOriginalAddress, @NonNull ImageView ivPhoto,
      @NonNull LinearLayout llChangeWatermark, @NonNull LinearLayout llEditWatermark,
      @NonNull LinearLayout mainContent, @NonNull FrameLayout multiPhotoPreviewCanvas,
      @NonNull ProgressBar originalAddressProgress,
      @NonNull FrameLayout originalAddressStatusBar, @NonNull View originalAddressStatusVisual,
      @NonNull BatchPreviewSwipeLayout photoLayout, @NonNull RecyclerView rvThumbnails,
      @NonNull RelativeLayout topBar, @NonNull FrameLayout tvBatchModify,
      @NonNull TextView tvBatchModifyLabel, @NonNull LinearLayout tvBatchModifyVisual,
      @NonNull TextView tvBatchSave, @NonNull TextView tvExportProgress,
      @NonNull TextView tvOriginalAddressStatus, @NonNull TextView tvWorkTimeStatus,
      @NonNull TextView tvXcTakePhoto, @NonNull LinearLayout workTimeStatusLayout) {
    // Only assigns. No null check runs here, and the @NonNull annotations are not enforced at run
    // time, so a direct caller that passes null stores null.
    this.rootLayout = rootLayout;
    this.batchSaveTouchTarget = batchSaveTouchTarget;
    this.batchUndoHost = batchUndoHost;
    this.bgWatermark = bgWatermark;
    this.btnAddPhoto = btnAddPhoto;
    this.btnAddPhotoVisual = btnAddPhotoVisual;
    this.btnCancelExport = btnCancelExport;
    this.btnDismissOriginalAddress = btnDismissOriginalAddress;
    this.btnManualOriginalAddress = btnManualOriginalAddress;
    this.btnRetryOriginalAddress = btnRetryOriginalAddress;
    this.contentLayout = contentLayout;
    this.exportOverlay = exportOverlay;
    this.initializationProgress = initializationProgress;
    this.ivBack = ivBack;
    this.ivBatchModifyIcon = ivBatchModifyIcon;
    this.ivDismissOriginalAddress = ivDismissOriginalAddress;
    this.ivPhoto = ivPhoto;
    this.llChangeWatermark = llChangeWatermark;
    this.llEditWatermark = llEditWatermark;
    this.mainContent = mainContent;
    this.multiPhotoPreviewCanvas = multiPhotoPreviewCanvas;
    this.originalAddressProgress = originalAddressProgress;
    this.originalAddressStatusBar = originalAddressStatusBar;
    this.originalAddressStatusVisual = originalAddressStatusVisual;
    this.photoLayout = photoLayout;
    this.rvThumbnails = rvThumbnails;
    this.topBar = topBar;
    this.tvBatchModify = tvBatchModify;
    this.tvBatchModifyLabel = tvBatchModifyLabel;
    this.tvBatchModifyVisual = tvBatchModifyVisual;
    this.tvBatchSave = tvBatchSave;
    this.tvExportProgress = tvExportProgress;
    this.tvOriginalAddressStatus = tvOriginalAddressStatus;
    this.tvWorkTimeStatus = tvWorkTimeStatus;
    this.tvXcTakePhoto = tvXcTakePhoto;
    this.workTimeStatusLayout = workTimeStatusLayout;
  }

  /**
   * Returns the field typed as FrameLayout. The override narrows ViewBinding's View return type,
   * so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityBatchWatermarkBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with null and false, so attaching the result is left to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBatchWatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false; parent only supplies layout parameters. The root
    // is attached by hand so bind receives the root rather than the parent. attachToParent true
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(LayoutRes.activity_batch_watermark, parent, false);
    if (attachToParent) {
      // Added as the parent's last child, carrying the layout parameters the parent produced
      // during inflation.
      parent.addView(root);
    }
    // bind gets the inflated root in both branches, so the attach choice never changes which views
    // are found.
    return bind(root);
  }

  @NonNull
  public static ActivityBatchWatermarkBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the value from the last step can still be read after a
    // break. After the root, the steps follow the alphabetical order of the field names, so a new
    // view belongs at its alphabetical place in the fields, the constructor and here.
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      // Checks run in this order and stop at the first null. With several views missing, only the
      // earliest in this list appears in the exception.
      id = ViewIds.batchSaveTouchTarget;
      // findChildViewById searches the root's descendants, not the root itself. If rootView is not
      // a ViewGroup, this first lookup returns null and the message names batchSaveTouchTarget.
      FrameLayout batchSaveTouchTarget = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (batchSaveTouchTarget == null) {
        break missingId;
      }

      id = ViewIds.batchUndoHost;
      // The cast runs before the null test. A null passes any cast, but a view of another class
      // throws ClassCastException here and never reaches the missing-view message.
      CoordinatorLayout batchUndoHost = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (batchUndoHost == null) {
        break missingId;
      }

      id = ViewIds.bgWatermark;
      ChatBgView bgWatermark = (ChatBgView) ViewBindings.findChildViewById(rootView, id);
      if (bgWatermark == null) {
        break missingId;
      }

      id = ViewIds.btnAddPhoto;
      FrameLayout btnAddPhoto = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhoto == null) {
        break missingId;
      }

      // btnAddPhoto and btnAddPhotoVisual are separate ids and separate checks, both FrameLayout,
      // so a layout missing only the second one still fails.
      id = ViewIds.btnAddPhotoVisual;
      FrameLayout btnAddPhotoVisual = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhotoVisual == null) {
        break missingId;
      }

      // An AppCompatButton or MaterialButton here still passes the cast, since both extend Button.
      id = ViewIds.btnCancelExport;
      Button btnCancelExport = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnCancelExport == null) {
        break missingId;
      }

      id = ViewIds.btnDismissOriginalAddress;
      FrameLayout btnDismissOriginalAddress = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnDismissOriginalAddress == null) {
        break missingId;
      }

      id = ViewIds.btnManualOriginalAddress;
      // Cast to TextView, so a Button or any other TextView subclass with this id is accepted even
      // though the field name starts with btn.
      TextView btnManualOriginalAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnManualOriginalAddress == null) {
        break missingId;
      }

      id = ViewIds.btnRetryOriginalAddress;
      TextView btnRetryOriginalAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnRetryOriginalAddress == null) {
        break missingId;
      }

      // Here the contentLayout id is cast to FrameLayout, while other layouts use the same id for
      // a LinearLayout. The type is decided per layout, and a mismatch throws ClassCastException.
      id = ViewIds.contentLayout;
      FrameLayout contentLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.exportOverlay;
      LinearLayout exportOverlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (exportOverlay == null) {
        break missingId;
      }

      id = ViewIds.initializationProgress;
      ProgressBar initializationProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (initializationProgress == null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      // With ivBack and tvBatchSave both absent, ivBack is reported, because it comes earlier in
      // this sequence and the break skips every later lookup.
      ImageView ivBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ViewIds.ivBatchModifyIcon;
      ImageView ivBatchModifyIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBatchModifyIcon == null) {
        break missingId;
      }

      id = ViewIds.ivDismissOriginalAddress;
      ImageView ivDismissOriginalAddress = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDismissOriginalAddress == null) {
        break missingId;
      }

      id = ViewIds.ivPhoto;
      ImageView ivPhoto = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = ViewIds.llChangeWatermark;
      LinearLayout llChangeWatermark = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llChangeWatermark == null) {
        break missingId;
      }

      id = ViewIds.llEditWatermark;
      LinearLayout llEditWatermark = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llEditWatermark == null) {
        break missingId;
      }

      // mainContent and contentLayout are different ids with different types here, LinearLayout
      // and FrameLayout. Swapping them in the layout makes a cast fail.
      id = ViewIds.mainContent;
      LinearLayout mainContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = ViewIds.multiPhotoPreviewCanvas;
      FrameLayout multiPhotoPreviewCanvas = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (multiPhotoPreviewCanvas == null) {
        break missingId;
      }

      id = ViewIds.originalAddressProgress;
      ProgressBar originalAddressProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (originalAddressProgress == null) {
        break missingId;
      }

      id = ViewIds.originalAddressStatusBar;
      FrameLayout originalAddressStatusBar = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (originalAddressStatusBar == null) {
        break missingId;
      }

      // Kept as a plain View, so any view type with this id is accepted.
      id = ViewIds.originalAddressStatusVisual;
      View originalAddressStatusVisual = ViewBindings.findChildViewById(rootView, id);
      if (originalAddressStatusVisual == null) {
        break missingId;
      }

      id = ViewIds.photoLayout;
      // A custom view type. If the layout declares a different class under photoLayout, this cast
      // fails at bind time, not at compile time.
      BatchPreviewSwipeLayout photoLayout = (BatchPreviewSwipeLayout) ViewBindings.findChildViewById(rootView, id);
      if (photoLayout == null) {
        break missingId;
      }

      id = ViewIds.rvThumbnails;
      RecyclerView rvThumbnails = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvThumbnails == null) {
        break missingId;
      }

      // Cast to RelativeLayout; a ConstraintLayout or any other layout class under this id throws
      // ClassCastException.
      id = ViewIds.topBar;
      RelativeLayout topBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = ViewIds.tvBatchModify;
      FrameLayout tvBatchModify = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (tvBatchModify == null) {
        break missingId;
      }

      id = ViewIds.tvBatchModifyLabel;
      TextView tvBatchModifyLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBatchModifyLabel == null) {
        break missingId;
      }

      // Third view in the tvBatchModify group, checked after the label; each of the three needs
      // its own id in the layout.
      id = ViewIds.tvBatchModifyVisual;
      LinearLayout tvBatchModifyVisual = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tvBatchModifyVisual == null) {
        break missingId;
      }

      id = ViewIds.tvBatchSave;
      TextView tvBatchSave = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBatchSave == null) {
        break missingId;
      }

      id = ViewIds.tvExportProgress;
      TextView tvExportProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvExportProgress == null) {
        break missingId;
      }

      // The original-address views are checked at their alphabetical positions, not as a group. If
      // the whole group is missing while earlier views are present, the message names
      // btnDismissOriginalAddress, the first of them in the sequence.
      id = ViewIds.tvOriginalAddressStatus;
      TextView tvOriginalAddressStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalAddressStatus == null) {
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

      // Last check. The object is built only after it passes, so a binding with some fields unset
      // is never returned.
      id = ViewIds.workTimeStatusLayout;
      LinearLayout workTimeStatusLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (workTimeStatusLayout == null) {
        break missingId;
      }

      // The root of this layout must be a FrameLayout, or this cast throws ClassCastException.
      return new ActivityBatchWatermarkBinding((FrameLayout) rootView, batchSaveTouchTarget, batchUndoHost,
          bgWatermark, btnAddPhoto, btnAddPhotoVisual, btnCancelExport,
          btnDismissOriginalAddress, btnManualOriginalAddress, btnRetryOriginalAddress,
          contentLayout, exportOverlay, initializationProgress, ivBack, ivBatchModifyIcon,
          ivDismissOriginalAddress, ivPhoto, llChangeWatermark, llEditWatermark, mainContent,
          multiPhotoPreviewCanvas, originalAddressProgress, originalAddressStatusBar,
          originalAddressStatusVisual, photoLayout, rvThumbnails, topBar, tvBatchModify,
          tvBatchModifyLabel, tvBatchModifyVisual, tvBatchSave, tvExportProgress,
          tvOriginalAddressStatus, tvWorkTimeStatus, tvXcTakePhoto, workTimeStatusLayout);
    }
    // id holds the last id tried, which is the one that came back null. getResourceName turns it
    // into the package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The local missingId shares its name with the block label; Java keeps labels and variables in
    // separate namespaces, so the two do not clash. A missing view surfaces as
    // NullPointerException and a mistyped one as ClassCastException, so no single catch type
    // covers both.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
