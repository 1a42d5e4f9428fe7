/*
 * Gives typed access to the views of the settings screen, LayoutRes.activity_setting, whose root
 * is a ScrollView rather than a LinearLayout. The inflate overloads create that tree and pass its
 * root to bind. bind looks up twenty-eight required children by ViewIds constant, in the same
 * order as the constructor parameters, and throws NullPointerException naming the first one
 * absent. On success every reference goes into a final field, and getRoot returns the ScrollView
 * for the caller to attach or display.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.braviro.photo.watermark_camera.view.switchbutton.SwitchButton;

public final class SettingBinding implements ViewBinding {
  /**
   * Top of the tree; bind casts the passed root to ScrollView, so this binding cannot wrap a
   * layout whose root is of another type.
   */
  @NonNull
  public final ScrollView root;

  /**
   * A CheckBox, so the caller reads and sets its checked state directly on this reference.
   */
  @NonNull
  public final CheckBox attributionChoice;

  /**
   * A plain Button; bind finds it by ViewIds.attributionTestOaid and requires it like every other
   * child.
   */
  @NonNull
  public final Button attributionTestOaid;

  /**
   * SwitchButton is the app's own switch view. bind treats it like the platform widgets and only
   * requires that a view with ViewIds.cameraSound exists and is assignable to this type.
   */
  @NonNull
  public final SwitchButton cameraSound;

  @NonNull
  public final FrameLayout closeLayout;

  @NonNull
  public final LinearLayout feedbackLayout;

  @NonNull
  public final LinearLayout goodFeedbackLayout;

  @NonNull
  public final TextView hdrDiagnosticEntry;

  /**
   * Filled from ViewIds.ll_camera_sound. The ll fields use snake_case ids while their field names
   * are camelCase, so renaming either side means updating the matching ViewIds constant in bind.
   */
  @NonNull
  public final LinearLayout llCameraSound;

  @NonNull
  public final LinearLayout llOfficialWatermark;

  @NonNull
  public final LinearLayout llPhotoKeepSetting;

  @NonNull
  public final LinearLayout llPhotoResolution;

  @NonNull
  public final LinearLayout llRecommendToFriend;

  @NonNull
  public final LinearLayout llSavePath;

  @NonNull
  public final LinearLayout llSaveWithoutWatermark;

  @NonNull
  public final LinearLayout llSaveWithoutWatermarkVideo;

  @NonNull
  public final LinearLayout llSupportDeveloper;

  @NonNull
  public final LinearLayout llVideoResolution;

  @NonNull
  public final LinearLayout personalInfoLayout;

  @NonNull
  public final LinearLayout policyLayout;

  /**
   * Unlike the ll rows, this switch and saveNoWatermarkVideo are looked up by ids that match their
   * field names exactly.
   */
  @NonNull
  public final SwitchButton saveNoWatermark;

  @NonNull
  public final SwitchButton saveNoWatermarkVideo;

  @NonNull
  public final LinearLayout serviceLayout;

  @NonNull
  public final LinearLayout shareLayout;

  /**
   * Like tvVersion and tvVideoSize, this view only has to exist; this class never sets its text.
   */
  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvVideoSize;

  @NonNull
  public final LinearLayout watermarkDirection;

  /**
   * Last field in both the constructor and bind, so it is checked after all the others.
   */
  @NonNull
  public final TextView watermarkDirectionValue;

  /**
   * The parameter order must match the argument order in bind's return statement. Most parameters
   * share a type, so swapping two would still compile and silently bind the wrong views.
   */
  public SettingBinding(@NonNull ScrollView root, @NonNull CheckBox attributionChoice,
      @NonNull Button attributionTestOaid, @NonNull SwitchButton cameraSound,
      @NonNull FrameLayout closeLayout, @NonNull LinearLayout feedbackLayout,
      @NonNull LinearLayout goodFeedbackLayout, @NonNull TextView hdrDiagnosticEntry,
      @NonNull LinearLayout llCameraSound, @NonNull LinearLayout llOfficialWatermark,
      @NonNull LinearLayout llPhotoKeepSetting, @NonNull LinearLayout llPhotoResolution,
      @NonNull LinearLayout llRecommendToFriend, @NonNull LinearLayout llSavePath,
      @NonNull LinearLayout llSaveWithoutWatermark,
      @NonNull LinearLayout llSaveWithoutWatermarkVideo,
      @NonNull LinearLayout llSupportDeveloper, @NonNull LinearLayout llVideoResolution,
      @NonNull LinearLayout personalInfoLayout, @NonNull LinearLayout policyLayout,
      @NonNull SwitchButton saveNoWatermark, @NonNull SwitchButton saveNoWatermarkVideo,
      @NonNull LinearLayout serviceLayout, @NonNull LinearLayout shareLayout,
      @NonNull TextView tvSize, @NonNull TextView tvVersion, @NonNull TextView tvVideoSize,
      @NonNull LinearLayout watermarkDirection, @NonNull TextView watermarkDirectionValue) {
    // Plain assignment of every reference with no checks; only the bind path guarantees non-null
    // values.
    this.root = root;
    this.attributionChoice = attributionChoice;
    this.attributionTestOaid = attributionTestOaid;
    this.cameraSound = cameraSound;
    this.closeLayout = closeLayout;
    this.feedbackLayout = feedbackLayout;
    this.goodFeedbackLayout = goodFeedbackLayout;
    this.hdrDiagnosticEntry = hdrDiagnosticEntry;
    this.llCameraSound = llCameraSound;
    this.llOfficialWatermark = llOfficialWatermark;
    this.llPhotoKeepSetting = llPhotoKeepSetting;
    this.llPhotoResolution = llPhotoResolution;
    this.llRecommendToFriend = llRecommendToFriend;
    this.llSavePath = llSavePath;
    this.llSaveWithoutWatermark = llSaveWithoutWatermark;
    this.llSaveWithoutWatermarkVideo = llSaveWithoutWatermarkVideo;
    this.llSupportDeveloper = llSupportDeveloper;
    this.llVideoResolution = llVideoResolution;
    this.personalInfoLayout = personalInfoLayout;
    this.policyLayout = policyLayout;
    this.saveNoWatermark = saveNoWatermark;
    this.saveNoWatermarkVideo = saveNoWatermarkVideo;
    this.serviceLayout = serviceLayout;
    this.shareLayout = shareLayout;
    this.tvSize = tvSize;
    this.tvVersion = tvVersion;
    this.tvVideoSize = tvVideoSize;
    this.watermarkDirection = watermarkDirection;
    this.watermarkDirectionValue = watermarkDirectionValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so inflate returns the ScrollView itself, which bind casts; passing
    // true would return the parent instead.
    View root = inflater.inflate(LayoutRes.activity_setting, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup, so the code after the labeled block knows which view failed.
    int id;
    // Each of the twenty-eight lookups follows the same pattern: assign id, find the view, break
    // on null. Reaching the return therefore guarantees every argument is non-null. When several
    // views are absent, only the first in this order, attributionChoice through
    // watermarkDirectionValue, is reported.
    missingId: {
      id = ViewIds.attributionChoice;
      // findChildViewById returns null when no descendant carries the id. A descendant of the
      // wrong class fails with ClassCastException on assignment instead of taking the break.
      CheckBox attributionChoice = ViewBindings.findChildViewById(rootView, id);
      if (attributionChoice == null) {
        break missingId;
      }

      id = ViewIds.attributionTestOaid;
      Button attributionTestOaid = ViewBindings.findChildViewById(rootView, id);
      if (attributionTestOaid == null) {
        break missingId;
      }

      id = ViewIds.cameraSound;
      SwitchButton cameraSound = ViewBindings.findChildViewById(rootView, id);
      if (cameraSound == null) {
        break missingId;
      }

      id = ViewIds.closeLayout;
      FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = ViewIds.feedbackLayout;
      LinearLayout feedbackLayout = ViewBindings.findChildViewById(rootView, id);
      if (feedbackLayout == null) {
        break missingId;
      }

      id = ViewIds.goodFeedbackLayout;
      LinearLayout goodFeedbackLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodFeedbackLayout == null) {
        break missingId;
      }

      id = ViewIds.hdrDiagnosticEntry;
      TextView hdrDiagnosticEntry = ViewBindings.findChildViewById(rootView, id);
      if (hdrDiagnosticEntry == null) {
        break missingId;
      }

      // A snake_case id feeds the camelCase local llCameraSound; the same mapping applies to every
      // ll_ lookup down to ll_video_resolution.
      id = ViewIds.ll_camera_sound;
      LinearLayout llCameraSound = ViewBindings.findChildViewById(rootView, id);
      if (llCameraSound == null) {
        break missingId;
      }

      id = ViewIds.ll_official_watermark;
      LinearLayout llOfficialWatermark = ViewBindings.findChildViewById(rootView, id);
      if (llOfficialWatermark == null) {
        break missingId;
      }

      id = ViewIds.ll_photo_keep_setting;
      LinearLayout llPhotoKeepSetting = ViewBindings.findChildViewById(rootView, id);
      if (llPhotoKeepSetting == null) {
        break missingId;
      }

      id = ViewIds.ll_photo_resolution;
      LinearLayout llPhotoResolution = ViewBindings.findChildViewById(rootView, id);
      if (llPhotoResolution == null) {
        break missingId;
      }

      id = ViewIds.ll_recommend_to_friend;
      LinearLayout llRecommendToFriend = ViewBindings.findChildViewById(rootView, id);
      if (llRecommendToFriend == null) {
        break missingId;
      }

      id = ViewIds.ll_save_path;
      LinearLayout llSavePath = ViewBindings.findChildViewById(rootView, id);
      if (llSavePath == null) {
        break missingId;
      }

      id = ViewIds.ll_save_without_watermark;
      LinearLayout llSaveWithoutWatermark = ViewBindings.findChildViewById(rootView, id);
      if (llSaveWithoutWatermark == null) {
        break missingId;
      }

      id = ViewIds.ll_save_without_watermark_video;
      LinearLayout llSaveWithoutWatermarkVideo = ViewBindings.findChildViewById(rootView, id);
      if (llSaveWithoutWatermarkVideo == null) {
        break missingId;
      }

      id = ViewIds.ll_support_developer;
      LinearLayout llSupportDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (llSupportDeveloper == null) {
        break missingId;
      }

      id = ViewIds.ll_video_resolution;
      LinearLayout llVideoResolution = ViewBindings.findChildViewById(rootView, id);
      if (llVideoResolution == null) {
        break missingId;
      }

      id = ViewIds.personalInfoLayout;
      LinearLayout personalInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (personalInfoLayout == null) {
        break missingId;
      }

      id = ViewIds.policyLayout;
      LinearLayout policyLayout = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout == null) {
        break missingId;
      }

      // The id here matches the field name directly, unlike the preceding ll_ lookups.
      id = ViewIds.saveNoWatermark;
      SwitchButton saveNoWatermark = ViewBindings.findChildViewById(rootView, id);
      if (saveNoWatermark == null) {
        break missingId;
      }

      id = ViewIds.saveNoWatermarkVideo;
      SwitchButton saveNoWatermarkVideo = ViewBindings.findChildViewById(rootView, id);
      if (saveNoWatermarkVideo == null) {
        break missingId;
      }

      id = ViewIds.serviceLayout;
      LinearLayout serviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (serviceLayout == null) {
        break missingId;
      }

      id = ViewIds.shareLayout;
      LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = ViewIds.tvSize;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = ViewIds.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = ViewIds.tvVideoSize;
      TextView tvVideoSize = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoSize == null) {
        break missingId;
      }

      id = ViewIds.watermarkDirection;
      LinearLayout watermarkDirection = ViewBindings.findChildViewById(rootView, id);
      if (watermarkDirection == null) {
        break missingId;
      }

      id = ViewIds.watermarkDirectionValue;
      TextView watermarkDirectionValue = ViewBindings.findChildViewById(rootView, id);
      if (watermarkDirectionValue == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root of activity_setting is not a ScrollView.
      return new SettingBinding((ScrollView) rootView, attributionChoice, attributionTestOaid,
          cameraSound, closeLayout, feedbackLayout, goodFeedbackLayout, hdrDiagnosticEntry,
          llCameraSound, llOfficialWatermark, llPhotoKeepSetting, llPhotoResolution,
          llRecommendToFriend, llSavePath, llSaveWithoutWatermark, llSaveWithoutWatermarkVideo,
          llSupportDeveloper, llVideoResolution, personalInfoLayout, policyLayout, saveNoWatermark,
          saveNoWatermarkVideo, serviceLayout, shareLayout, tvSize, tvVersion, tvVideoSize,
          watermarkDirection, watermarkDirectionValue);
    }
    // Runs only after a break; getResourceName converts the integer id into its package:type/entry
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException even though nothing was dereferenced, to report a required view
    // missing from the layout instead of returning a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
