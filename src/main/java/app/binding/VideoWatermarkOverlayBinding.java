/*
 * Binds the view tree of the video watermark overlay layout to typed, final fields. inflate builds
 * the layout, optionally adds it to a parent, and passes its root to bind. bind resolves each
 * required child id in turn, throws with the first missing id's resource name, and otherwise
 * constructs the binding from the root and the found views. Two of the bound views use the app's
 * own view classes, ChatBgView and WatermarkPreviewLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.ChatBgView;
import com.braviro.photo.watermark_camera.view.WatermarkPreviewLayout;

/** Standard ViewBinding for view_video_watermark_overlay.xml. */
public final class VideoWatermarkOverlayBinding implements ViewBinding {
    /**
     * The root must be a FrameLayout. bind casts to it after all lookups, and any other root class
     * throws a ClassCastException there.
     */
    @NonNull
    public final FrameLayout rootLayout;

    /**
     * Looked up under ViewIds.bgWatermark. The lookup's generic type makes the view under that id
     * need to be a ChatBgView, or assignment fails with a ClassCastException.
     */
    @NonNull
    public final ChatBgView bgWatermarkView;

    /**
     * Typed as a plain View, so only View methods apply without a cast.
     */
    @NonNull
    public final View independentBrandLayer;

    /**
     * Looked up under ViewIds.ivOfficialLogo.
     */
    @NonNull
    public final ImageView officialLogo;

    @NonNull
    public final TextView workTimeStatusText;

    @NonNull
    public final TextView xcTakePhotoText;

    /**
     * Looked up under ViewIds.watermarkHost, not under a name matching this field.
     */
    @NonNull
    public final WatermarkPreviewLayout watermarkPreview;

    @NonNull
    public final LinearLayout workTimeStatusLayout;

    /**
     * Arguments arrive by position from bind, and three of them are TextView or View, so keep this
     * order in step with the call in bind.
     */
    public VideoWatermarkOverlayBinding(@NonNull FrameLayout rootLayout, @NonNull ChatBgView bgWatermarkView, @NonNull View independentBrandLayer, @NonNull ImageView officialLogo, @NonNull TextView workTimeStatusText, @NonNull TextView xcTakePhotoText, @NonNull WatermarkPreviewLayout watermarkPreview, @NonNull LinearLayout workTimeStatusLayout) {
        this.rootLayout = rootLayout;
        this.bgWatermarkView = bgWatermarkView;
        this.independentBrandLayer = independentBrandLayer;
        this.officialLogo = officialLogo;
        this.workTimeStatusText = workTimeStatusText;
        this.xcTakePhotoText = xcTakePhotoText;
        this.watermarkPreview = watermarkPreview;
        this.workTimeStatusLayout = workTimeStatusLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    /**
     * Passing true for attachToParent with a null parent throws a NullPointerException from
     * addView.
     */
    @NonNull
    public static VideoWatermarkOverlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the overlay's own root. The parent still
        // supplies matching layout params.
        View root = inflater.inflate(LayoutRes.view_video_watermark_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoWatermarkOverlayBinding bind(@NonNull View rootView) {
        int id;
        // Any missing child breaks out of this block, skipping construction and reaching the throw
        // below with id still set to the failed lookup.
        missingId: {
            id = ViewIds.bgWatermark;
            ChatBgView bgWatermark = ViewBindings.findChildViewById(rootView, id);
            if (bgWatermark == null) {
                break missingId;
            }
            id = ViewIds.independentBrandLayer;
            View independentBrandLayer = ViewBindings.findChildViewById(rootView, id);
            if (independentBrandLayer == null) {
                break missingId;
            }
            id = ViewIds.ivOfficialLogo;
            ImageView ivOfficialLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivOfficialLogo == null) {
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
            id = ViewIds.watermarkHost;
            WatermarkPreviewLayout watermarkHost = ViewBindings.findChildViewById(rootView, id);
            if (watermarkHost == null) {
                break missingId;
            }
            id = ViewIds.workTimeStatusLayout;
            LinearLayout workTimeStatusLayout = ViewBindings.findChildViewById(rootView, id);
            if (workTimeStatusLayout == null) {
                break missingId;
            }

            // Every view here is non-null, because any null lookup left the block before this
            // line.
            return new VideoWatermarkOverlayBinding((FrameLayout) rootView, bgWatermark, independentBrandLayer, ivOfficialLogo, tvWorkTimeStatus, tvXcTakePhoto, watermarkHost, workTimeStatusLayout);
        }
        // Converts the failed numeric id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
