/*
 * Holds direct references to the sixteen child views of the collage report activity layout, plus
 * its FrameLayout root, so callers reach them through fields instead of repeated lookups. The
 * inflate overloads create the layout and hand its root to bind. bind looks up each child by id in
 * a fixed order and either builds the binding or throws, naming the first id it could not find.
 * All fields are final and set once in the constructor, so a binding always reflects the view tree
 * it was built from, and a re-inflated layout needs a new binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.braviro.photo.watermark_camera.view.CollagePreviewLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class CollageReportBinding implements ViewBinding {
  /**
   * rootView is the same object getRoot returns. bind casts whatever root it is given to
   * FrameLayout only after every child lookup succeeds, so a layout whose root is another type
   * fails there with ClassCastException.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout btnAddPhoto;

  @NonNull
  public final TextView btnCancelSave;

  @NonNull
  public final LinearLayout btnLayout;

  /**
   * bind casts the found view to CollagePreviewLayout, so the element with ViewIds.collagePreview
   * in this layout must be that class or a subclass.
   */
  @NonNull
  public final CollagePreviewLayout collagePreview;

  @NonNull
  public final LinearLayout editorContent;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivLayout;

  @NonNull
  public final NestedScrollView previewScroll;

  @NonNull
  public final RecyclerView rvPhotos;

  @NonNull
  public final FrameLayout saveTouchTarget;

  @NonNull
  public final LinearLayout savingOverlay;

  @NonNull
  public final ProgressBar sourceProgress;

  @NonNull
  public final TextView tvEditorHint;

  @NonNull
  public final TextView tvLayout;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvSavingProgress;

  public CollageReportBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout btnAddPhoto,
      @NonNull TextView btnCancelSave, @NonNull LinearLayout btnLayout,
      @NonNull CollagePreviewLayout collagePreview, @NonNull LinearLayout editorContent,
      @NonNull ImageView ivBack, @NonNull ImageView ivLayout,
      @NonNull NestedScrollView previewScroll, @NonNull RecyclerView rvPhotos,
      @NonNull FrameLayout saveTouchTarget, @NonNull LinearLayout savingOverlay,
      @NonNull ProgressBar sourceProgress, @NonNull TextView tvEditorHint,
      @NonNull TextView tvLayout, @NonNull TextView tvSave,
      @NonNull TextView tvSavingProgress) {
    this.rootView = rootView;
    this.btnAddPhoto = btnAddPhoto;
    this.btnCancelSave = btnCancelSave;
    this.btnLayout = btnLayout;
    this.collagePreview = collagePreview;
    this.editorContent = editorContent;
    this.ivBack = ivBack;
    this.ivLayout = ivLayout;
    this.previewScroll = previewScroll;
    this.rvPhotos = rvPhotos;
    this.saveTouchTarget = saveTouchTarget;
    this.savingOverlay = savingOverlay;
    this.sourceProgress = sourceProgress;
    this.tvEditorHint = tvEditorHint;
    this.tvLayout = tvLayout;
    this.tvSave = tvSave;
    this.tvSavingProgress = tvSavingProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container; a root that will
   * sit in a parent needs the three-argument form.
   */
  @NonNull
  public static CollageReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollageReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than parent, which is
    // what bind needs. A given parent still supplies the LayoutParams for that root.
    View root = inflater.inflate(LayoutRes.activity_collage_report, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each child is searched for below rootView. The first lookup that returns null breaks out of
   * the labeled block with id still set to that child, so later ids are never checked. Example: if
   * tvSave is absent, the fourteen lookups before it succeed, id is ViewIds.tvSave,
   * tvSavingProgress is skipped, and the message ends with the resource name of ViewIds.tvSave.
   */
  @NonNull
  public static CollageReportBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = ViewIds.btnAddPhoto;
      FrameLayout btnAddPhoto = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhoto == null) {
        break missingId;
      }

      id = ViewIds.btnCancelSave;
      TextView btnCancelSave = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSave == null) {
        break missingId;
      }

      id = ViewIds.btnLayout;
      LinearLayout btnLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = ViewIds.collagePreview;
      CollagePreviewLayout collagePreview = (CollagePreviewLayout) ViewBindings.findChildViewById(rootView, id);
      if (collagePreview == null) {
        break missingId;
      }

      id = ViewIds.editorContent;
      LinearLayout editorContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (editorContent == null) {
        break missingId;
      }

      id = ViewIds.ivBack;
      ImageView ivBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ViewIds.ivLayout;
      ImageView ivLayout = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLayout == null) {
        break missingId;
      }

      id = ViewIds.previewScroll;
      NestedScrollView previewScroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (previewScroll == null) {
        break missingId;
      }

      id = ViewIds.rvPhotos;
      RecyclerView rvPhotos = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvPhotos == null) {
        break missingId;
      }

      id = ViewIds.saveTouchTarget;
      FrameLayout saveTouchTarget = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (saveTouchTarget == null) {
        break missingId;
      }

      id = ViewIds.savingOverlay;
      LinearLayout savingOverlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (savingOverlay == null) {
        break missingId;
      }

      id = ViewIds.sourceProgress;
      ProgressBar sourceProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (sourceProgress == null) {
        break missingId;
      }

      id = ViewIds.tvEditorHint;
      TextView tvEditorHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEditorHint == null) {
        break missingId;
      }

      id = ViewIds.tvLayout;
      TextView tvLayout = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLayout == null) {
        break missingId;
      }

      id = ViewIds.tvSave;
      TextView tvSave = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = ViewIds.tvSavingProgress;
      TextView tvSavingProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSavingProgress == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups found a view; the root cast happens here, after the
      // children.
      return new CollageReportBinding((FrameLayout) rootView, btnAddPhoto, btnCancelSave, btnLayout,
          collagePreview, editorContent, ivBack, ivLayout, previewScroll, rvPhotos,
          saveTouchTarget, savingOverlay, sourceProgress, tvEditorHint, tvLayout, tvSave,
          tvSavingProgress);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable. The failure surfaces from bind itself, not later at the first use of a field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
