/*
 * Gives typed access to the views of a photo detail screen layout, from its action rows and icons
 * to a ViewPager2 and two FrameLayout hosts. inflate builds the layout unattached, adds it to a
 * parent when asked and passes the root to bind. bind finds twenty-five required children in one
 * fixed order, then either builds an instance holding all of them plus the LinearLayout root, or
 * throws naming the first id not found. Fields are final, so one instance maps to exactly one
 * inflated view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class PhotoDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomActionLayout;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final LinearLayout checkBoxLayout;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final ImageView ivLookAll;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final LinearLayout llAdd;

  @NonNull
  public final LinearLayout llChange;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final LinearLayout llEdit;

  @NonNull
  public final LinearLayout llMoreShare;

  @NonNull
  public final ImageView llRecommendTop;

  @NonNull
  public final LinearLayout llWx;

  @NonNull
  public final FrameLayout photoLayout;

  @NonNull
  public final FrameLayout topServiceAdCloseHost;

  @NonNull
  public final FrameLayout topServiceAdContainer;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final TextView tvChange;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Stores the arguments unchecked. Callers other than bind must pass non-null views whose order
   * matches the parameter list, because most parameters share a type and a swap would compile.
   */
  public PhotoDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomActionLayout, @NonNull CheckBox checkBox,
      @NonNull LinearLayout checkBoxLayout, @NonNull ImageView ivAdd, @NonNull ImageView ivBack,
      @NonNull ImageView ivChange, @NonNull ImageView ivDelete, @NonNull ImageView ivEdit,
      @NonNull ImageView ivLookAll, @NonNull ImageView ivPhoto, @NonNull LinearLayout llAdd,
      @NonNull LinearLayout llChange, @NonNull LinearLayout llDelete,
      @NonNull LinearLayout llEdit, @NonNull LinearLayout llMoreShare,
      @NonNull ImageView llRecommendTop, @NonNull LinearLayout llWx,
      @NonNull FrameLayout photoLayout, @NonNull FrameLayout topServiceAdCloseHost,
      @NonNull FrameLayout topServiceAdContainer, @NonNull TextView tvAdd,
      @NonNull TextView tvChange, @NonNull TextView tvDelete, @NonNull TextView tvEdit,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomActionLayout = bottomActionLayout;
    this.checkBox = checkBox;
    this.checkBoxLayout = checkBoxLayout;
    this.ivAdd = ivAdd;
    this.ivBack = ivBack;
    this.ivChange = ivChange;
    this.ivDelete = ivDelete;
    this.ivEdit = ivEdit;
    this.ivLookAll = ivLookAll;
    this.ivPhoto = ivPhoto;
    this.llAdd = llAdd;
    this.llChange = llChange;
    this.llDelete = llDelete;
    this.llEdit = llEdit;
    this.llMoreShare = llMoreShare;
    this.llRecommendTop = llRecommendTop;
    this.llWx = llWx;
    this.photoLayout = photoLayout;
    this.topServiceAdCloseHost = topServiceAdCloseHost;
    this.topServiceAdContainer = topServiceAdContainer;
    this.tvAdd = tvAdd;
    this.tvChange = tvChange;
    this.tvDelete = tvDelete;
    this.tvEdit = tvEdit;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the parent, when given, only supplies layout params, and
    // attaching is done by addView below.
    View root = inflater.inflate(LayoutRes.activity_photo_detail, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a failed lookup leaves the root already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static PhotoDetailBinding bind(@NonNull View rootView) {
      // Stops at the first missing child; id then holds its resource id
      int id;
      // Labeled block: the full success path returns from inside it, and any break falls through
      // to the exception below.
      missingId: {
          // id is set before each lookup so that after a break it holds the resource id of the
          // view just searched for.
          id = ViewIds.bottomActionLayout;
          LinearLayout bottomActionLayout = ViewBindings.findChildViewById(rootView, id);
          if (bottomActionLayout == null) {
              break missingId;
          }
          id = ViewIds.checkBox;
          CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
          if (checkBox == null) {
              break missingId;
          }
          id = ViewIds.checkBoxLayout;
          LinearLayout checkBoxLayout = ViewBindings.findChildViewById(rootView, id);
          if (checkBoxLayout == null) {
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
          id = ViewIds.ivChange;
          ImageView ivChange = ViewBindings.findChildViewById(rootView, id);
          if (ivChange == null) {
              break missingId;
          }
          id = ViewIds.ivDelete;
          ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
          if (ivDelete == null) {
              break missingId;
          }
          id = ViewIds.ivEdit;
          ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
          if (ivEdit == null) {
              break missingId;
          }
          id = ViewIds.ivLookAll;
          ImageView ivLookAll = ViewBindings.findChildViewById(rootView, id);
          if (ivLookAll == null) {
              break missingId;
          }
          // The id name differs from the field name, which matters when matching an error message
          // back to this field.
          id = ViewIds.iv_photo;
          ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
          if (ivPhoto == null) {
              break missingId;
          }
          id = ViewIds.llAdd;
          LinearLayout llAdd = ViewBindings.findChildViewById(rootView, id);
          if (llAdd == null) {
              break missingId;
          }
          id = ViewIds.llChange;
          LinearLayout llChange = ViewBindings.findChildViewById(rootView, id);
          if (llChange == null) {
              break missingId;
          }
          id = ViewIds.llDelete;
          LinearLayout llDelete = ViewBindings.findChildViewById(rootView, id);
          if (llDelete == null) {
              break missingId;
          }
          id = ViewIds.llEdit;
          LinearLayout llEdit = ViewBindings.findChildViewById(rootView, id);
          if (llEdit == null) {
              break missingId;
          }
          id = ViewIds.llMoreShare;
          LinearLayout llMoreShare = ViewBindings.findChildViewById(rootView, id);
          if (llMoreShare == null) {
              break missingId;
          }
          id = ViewIds.llRecommendTop;
          // The generic lookup returns the view cast to ImageView; a non-ImageView under
          // llRecommendTop throws here, not as a missing view.
          ImageView llRecommendTop = ViewBindings.findChildViewById(rootView, id);
          if (llRecommendTop == null) {
              break missingId;
          }
          id = ViewIds.llWx;
          LinearLayout llWx = ViewBindings.findChildViewById(rootView, id);
          if (llWx == null) {
              break missingId;
          }
          id = ViewIds.photoLayout;
          FrameLayout photoLayout = ViewBindings.findChildViewById(rootView, id);
          if (photoLayout == null) {
              break missingId;
          }
          id = ViewIds.topServiceAdCloseHost;
          FrameLayout topServiceAdCloseHost = ViewBindings.findChildViewById(rootView, id);
          if (topServiceAdCloseHost == null) {
              break missingId;
          }
          id = ViewIds.topServiceAdContainer;
          FrameLayout topServiceAdContainer = ViewBindings.findChildViewById(rootView, id);
          if (topServiceAdContainer == null) {
              break missingId;
          }
          id = ViewIds.tvAdd;
          TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
          if (tvAdd == null) {
              break missingId;
          }
          id = ViewIds.tvChange;
          TextView tvChange = ViewBindings.findChildViewById(rootView, id);
          if (tvChange == null) {
              break missingId;
          }
          id = ViewIds.tvDelete;
          TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
          if (tvDelete == null) {
              break missingId;
          }
          id = ViewIds.tvEdit;
          TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
          if (tvEdit == null) {
              break missingId;
          }
          id = ViewIds.viewPager;
          ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
          if (viewPager == null) {
              break missingId;
          }
          // The cast requires a LinearLayout root. Argument order must match the constructor's
          // parameters, which this call follows exactly.
          return new PhotoDetailBinding((LinearLayout) rootView, bottomActionLayout, checkBox, checkBoxLayout, ivAdd, ivBack, ivChange, ivDelete, ivEdit, ivLookAll, ivPhoto, llAdd, llChange, llDelete, llEdit, llMoreShare, llRecommendTop, llWx, photoLayout, topServiceAdCloseHost, topServiceAdContainer, tvAdd, tvChange, tvDelete, tvEdit, viewPager);
      }
      // Converts the failing id into its package:type/entry name; an id unknown to these resources
      // throws Resources.NotFoundException here.
      String missingId = rootView.getResources().getResourceName(id);
      // A missing child is reported as a NullPointerException, e.g. one whose message ends in
      // id/viewPager when only the pager was absent.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
