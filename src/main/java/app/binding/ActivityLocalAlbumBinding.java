/*
 * Binds the layout resource activity_local_album to typed view references. inflate builds the view
 * tree and passes its root to bind. Callers that already hold an inflated tree can call bind
 * directly. bind looks up twenty-eight child views by ID in a fixed order and stops at the first
 * one it cannot find, throwing a NullPointerException that names that view's resource entry. When
 * every lookup succeeds, the views and the root go into one holder whose fields are all final, and
 * getRoot hands back the same LinearLayout that bind received.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds one reference for each required view in the layout, plus the root. All fields are set once
 * by the constructor and never reassigned, so a holder always reflects the tree it was bound to.
 */
public final class ActivityLocalAlbumBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the passed view to LinearLayout to fill this field, and
   * getRoot returns it.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView albumActions;

  @NonNull
  public final TextView albumClearSearch;

  @NonNull
  public final LinearLayout albumFeatureEntries;

  @NonNull
  public final ProgressBar albumLoadingProgress;

  @NonNull
  public final ImageButton albumSearch;

  @NonNull
  public final LinearLayout albumSelectionBottomBar;

  @NonNull
  public final LinearLayout albumSelectorLayout;

  @NonNull
  public final LinearLayout albumStatePanel;

  @NonNull
  public final FrameLayout appPhotoFilterButton;

  @NonNull
  public final CheckBox appPhotoFilterCheckBox;

  @NonNull
  public final LinearLayout appPhotoFilterVisual;

  @NonNull
  public final TextView btnAlbumRetry;

  @NonNull
  public final TextView btnAlbumSettings;

  @NonNull
  public final TextView btnSelectionDone;

  @NonNull
  public final Button btnSystemDocument;

  @NonNull
  public final LinearLayout entryBatchWatermark;

  @NonNull
  public final LinearLayout entryCollageReport;

  @NonNull
  public final TextView fastScrollDateLabel;

  @NonNull
  public final LinearLayout fastScrollHandle;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView selectionSystemDocument;

  @NonNull
  public final RelativeLayout topBarLayout;

  @NonNull
  public final TextView tvAlbumArrow;

  @NonNull
  public final TextView tvAlbumTitle;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvSelectionCancel;

  @NonNull
  public final TextView tvSelectionHint;

  /**
   * Stores each argument without checking it. bind passes the views in the same order as the
   * fields, so a new view must be added to the field list, this parameter list and the bind call
   * together.
   */
  public ActivityLocalAlbumBinding(@NonNull LinearLayout rootView, @NonNull TextView albumActions,
      @NonNull TextView albumClearSearch, @NonNull LinearLayout albumFeatureEntries,
      @NonNull ProgressBar albumLoadingProgress, @NonNull ImageButton albumSearch,
      @NonNull LinearLayout albumSelectionBottomBar, @NonNull LinearLayout albumSelectorLayout,
      @NonNull LinearLayout albumStatePanel, @NonNull FrameLayout appPhotoFilterButton,
      @NonNull CheckBox appPhotoFilterCheckBox, @NonNull LinearLayout appPhotoFilterVisual,
      @NonNull TextView btnAlbumRetry, @NonNull TextView btnAlbumSettings,
      @NonNull TextView btnSelectionDone, @NonNull Button btnSystemDocument,
      @NonNull LinearLayout entryBatchWatermark, @NonNull LinearLayout entryCollageReport,
      @NonNull TextView fastScrollDateLabel, @NonNull LinearLayout fastScrollHandle,
      @NonNull ImageView ivBack, @NonNull RecyclerView recyclerView,
      @NonNull TextView selectionSystemDocument, @NonNull RelativeLayout topBarLayout,
      @NonNull TextView tvAlbumArrow, @NonNull TextView tvAlbumTitle, @NonNull TextView tvEmpty,
      @NonNull TextView tvSelectionCancel, @NonNull TextView tvSelectionHint) {
    this.rootView = rootView;
    this.albumActions = albumActions;
    this.albumClearSearch = albumClearSearch;
    this.albumFeatureEntries = albumFeatureEntries;
    this.albumLoadingProgress = albumLoadingProgress;
    this.albumSearch = albumSearch;
    this.albumSelectionBottomBar = albumSelectionBottomBar;
    this.albumSelectorLayout = albumSelectorLayout;
    this.albumStatePanel = albumStatePanel;
    this.appPhotoFilterButton = appPhotoFilterButton;
    this.appPhotoFilterCheckBox = appPhotoFilterCheckBox;
    this.appPhotoFilterVisual = appPhotoFilterVisual;
    this.btnAlbumRetry = btnAlbumRetry;
    this.btnAlbumSettings = btnAlbumSettings;
    this.btnSelectionDone = btnSelectionDone;
    this.btnSystemDocument = btnSystemDocument;
    this.entryBatchWatermark = entryBatchWatermark;
    this.entryCollageReport = entryCollageReport;
    this.fastScrollDateLabel = fastScrollDateLabel;
    this.fastScrollHandle = fastScrollHandle;
    this.ivBack = ivBack;
    this.recyclerView = recyclerView;
    this.selectionSystemDocument = selectionSystemDocument;
    this.topBarLayout = topBarLayout;
    this.tvAlbumArrow = tvAlbumArrow;
    this.tvAlbumTitle = tvAlbumTitle;
    this.tvEmpty = tvEmpty;
    this.tvSelectionCancel = tvSelectionCancel;
    this.tvSelectionHint = tvSelectionHint;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout, so callers can use
   * layout-specific methods without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build LayoutParams from, so the root gets none and
   * is never attached anywhere.
   */
  @NonNull
  public static ActivityLocalAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create the root's LayoutParams from
    // parent while leaving attachment to the next step. The returned view is then always the
    // layout's own root, which is what bind expects, rather than the parent.
    View root = inflater.inflate(LayoutRes.activity_local_album, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView is called on
    // null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so a missing view throws only after the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Needs the root of a tree inflated from activity_local_album. It returns a holder only when all
   * twenty-eight views are present, and otherwise throws before any holder is built.
   */
  @NonNull
  public static ActivityLocalAlbumBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // The labeled block has one normal exit, the return at its end. Every break lands after the
    // block, where id still holds the ID that was not found.
    missingId: {
      // The lookups run in a fixed order and the first miss is the one reported. For example, if
      // both albumSearch (fifth) and tvEmpty (twenty-sixth) are absent, the message names
      // albumSearch.
      id = ViewIds.albumActions;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the ID. Its result is cast to the declared type here, so a view with the right ID but a
      // different class throws ClassCastException instead of the missing-view message.
      TextView albumActions = ViewBindings.findChildViewById(rootView, id);
      if (albumActions == null) {
        break missingId;
      }

      id = ViewIds.albumClearSearch;
      TextView albumClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (albumClearSearch == null) {
        break missingId;
      }

      id = ViewIds.albumFeatureEntries;
      LinearLayout albumFeatureEntries = ViewBindings.findChildViewById(rootView, id);
      if (albumFeatureEntries == null) {
        break missingId;
      }

      id = ViewIds.albumLoadingProgress;
      ProgressBar albumLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (albumLoadingProgress == null) {
        break missingId;
      }

      id = ViewIds.albumSearch;
      ImageButton albumSearch = ViewBindings.findChildViewById(rootView, id);
      if (albumSearch == null) {
        break missingId;
      }

      id = ViewIds.albumSelectionBottomBar;
      LinearLayout albumSelectionBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (albumSelectionBottomBar == null) {
        break missingId;
      }

      id = ViewIds.albumSelectorLayout;
      LinearLayout albumSelectorLayout = ViewBindings.findChildViewById(rootView, id);
      if (albumSelectorLayout == null) {
        break missingId;
      }

      id = ViewIds.albumStatePanel;
      LinearLayout albumStatePanel = ViewBindings.findChildViewById(rootView, id);
      if (albumStatePanel == null) {
        break missingId;
      }

      id = ViewIds.appPhotoFilterButton;
      FrameLayout appPhotoFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (appPhotoFilterButton == null) {
        break missingId;
      }

      id = ViewIds.appPhotoFilterCheckBox;
      CheckBox appPhotoFilterCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (appPhotoFilterCheckBox == null) {
        break missingId;
      }

      id = ViewIds.appPhotoFilterVisual;
      LinearLayout appPhotoFilterVisual = ViewBindings.findChildViewById(rootView, id);
      if (appPhotoFilterVisual == null) {
        break missingId;
      }

      id = ViewIds.btnAlbumRetry;
      TextView btnAlbumRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbumRetry == null) {
        break missingId;
      }

      id = ViewIds.btnAlbumSettings;
      TextView btnAlbumSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbumSettings == null) {
        break missingId;
      }

      id = ViewIds.btnSelectionDone;
      TextView btnSelectionDone = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectionDone == null) {
        break missingId;
      }

      id = ViewIds.btnSystemDocument;
      Button btnSystemDocument = ViewBindings.findChildViewById(rootView, id);
      if (btnSystemDocument == null) {
        break missingId;
      }

      id = ViewIds.entryBatchWatermark;
      LinearLayout entryBatchWatermark = ViewBindings.findChildViewById(rootView, id);
      if (entryBatchWatermark == null) {
        break missingId;
      }

      id = ViewIds.entryCollageReport;
      LinearLayout entryCollageReport = ViewBindings.findChildViewById(rootView, id);
      if (entryCollageReport == null) {
        break missingId;
      }

      id = ViewIds.fastScrollDateLabel;
      TextView fastScrollDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (fastScrollDateLabel == null) {
        break missingId;
      }

      id = ViewIds.fastScrollHandle;
      LinearLayout fastScrollHandle = ViewBindings.findChildViewById(rootView, id);
      if (fastScrollHandle == null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // The RecyclerView type comes from the androidx library, so a framework list view with this
      // ID would fail the cast rather than the null check.
      id = ViewIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.selectionSystemDocument;
      TextView selectionSystemDocument = ViewBindings.findChildViewById(rootView, id);
      if (selectionSystemDocument == null) {
        break missingId;
      }

      id = ViewIds.topBarLayout;
      RelativeLayout topBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBarLayout == null) {
        break missingId;
      }

      id = ViewIds.tvAlbumArrow;
      TextView tvAlbumArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumArrow == null) {
        break missingId;
      }

      id = ViewIds.tvAlbumTitle;
      TextView tvAlbumTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumTitle == null) {
        break missingId;
      }

      id = ViewIds.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = ViewIds.tvSelectionCancel;
      TextView tvSelectionCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectionCancel == null) {
        break missingId;
      }

      id = ViewIds.tvSelectionHint;
      TextView tvSelectionHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectionHint == null) {
        break missingId;
      }

      // Reached only when all twenty-eight checks pass. The cast of rootView to LinearLayout
      // throws ClassCastException if the layout's root is some other type.
      return new ActivityLocalAlbumBinding((LinearLayout) rootView, albumActions, albumClearSearch,
          albumFeatureEntries, albumLoadingProgress, albumSearch, albumSelectionBottomBar,
          albumSelectorLayout, albumStatePanel, appPhotoFilterButton, appPhotoFilterCheckBox,
          appPhotoFilterVisual, btnAlbumRetry, btnAlbumSettings, btnSelectionDone, btnSystemDocument,
          entryBatchWatermark, entryCollageReport, fastScrollDateLabel, fastScrollHandle, ivBack,
          recyclerView, selectionSystemDocument, topBarLayout, tvAlbumArrow, tvAlbumTitle, tvEmpty,
          tvSelectionCancel, tvSelectionHint);
    }
    // getResourceName turns the numeric ID into its full "package:id/name" form, which is more
    // readable in a crash report than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, the same type the explicit null check in
    // the preview binding uses.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
