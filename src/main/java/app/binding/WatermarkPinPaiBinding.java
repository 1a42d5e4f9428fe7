/*
 * Binds the views of the brand watermark layout to typed, final fields, including a date, time,
 * week and name text, two images and the app's WatermarkClockRow. inflate builds the layout,
 * optionally adds it to a parent, and passes the root to bind. bind resolves each required child
 * id in turn and throws with the first absent id's resource name. When every id is found, it
 * builds the binding from the root and the found views.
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
import com.braviro.photo.watermark_camera.view.watermark.WatermarkClockRow;

/** Standard ViewBinding for watermark_pin_pai_tu_layout.xml. */
public final class WatermarkPinPaiBinding implements ViewBinding {
    /**
     * bind casts the supplied root to LinearLayout after all lookups succeed, so another root type
     * throws a ClassCastException at that point.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final FrameLayout brandContainer;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Looked up under the generic id ViewIds.imageView, separate from ivPinPai below.
     */
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView ivPinPai;

    /**
     * Held as the app's WatermarkClockRow. A view of another class under ViewIds.llTime makes the
     * lookup throw a ClassCastException instead of returning null.
     */
    @NonNull
    public final WatermarkClockRow llTime;

    @NonNull
    public final FrameLayout pictureEmpty;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final TextView tvWeek;

    /**
     * bind passes these by position, and four TextViews come last in a row. Keep this order
     * matched to the call in bind, or views are swapped without a compile error.
     */
    public WatermarkPinPaiBinding(@NonNull LinearLayout rootLayout, @NonNull FrameLayout brandContainer, @NonNull LinearLayout contentLayout, @NonNull ImageView imageView, @NonNull ImageView ivPinPai, @NonNull WatermarkClockRow llTime, @NonNull FrameLayout pictureEmpty, @NonNull TextView tvDate, @NonNull TextView tvName, @NonNull TextView tvTime, @NonNull TextView tvWeek) {
        this.rootLayout = rootLayout;
        this.brandContainer = brandContainer;
        this.contentLayout = contentLayout;
        this.imageView = imageView;
        this.ivPinPai = ivPinPai;
        this.llTime = llTime;
        this.pictureEmpty = pictureEmpty;
        this.tvDate = tvDate;
        this.tvName = tvName;
        this.tvTime = tvTime;
        this.tvWeek = tvWeek;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * When attachToParent is true, parent must not be null, because addView is called on it
     * unguarded.
     */
    @NonNull
    public static WatermarkPinPaiBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the returned view is the layout's root, not the parent. Passing
        // the parent still lets the inflater size the root's layout params for it.
        View root = inflater.inflate(LayoutRes.watermark_pin_pai_tu_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects a root inflated from watermark_pin_pai_tu_layout. The method returns a fully
     * populated binding or throws at the first missing child.
     */
    @NonNull
    public static WatermarkPinPaiBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out of this block, skipping construction. id then still holds the
        // failed id for the message below.
        missingId: {
            id = ViewIds.brandContainer;
            FrameLayout brandContainer = ViewBindings.findChildViewById(rootView, id);
            if (brandContainer == null) {
                break missingId;
            }
            id = ViewIds.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = ViewIds.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }
            id = ViewIds.ivPinPai;
            ImageView ivPinPai = ViewBindings.findChildViewById(rootView, id);
            if (ivPinPai == null) {
                break missingId;
            }
            id = ViewIds.llTime;
            WatermarkClockRow llTime = ViewBindings.findChildViewById(rootView, id);
            if (llTime == null) {
                break missingId;
            }
            id = ViewIds.pictureEmpty;
            FrameLayout pictureEmpty = ViewBindings.findChildViewById(rootView, id);
            if (pictureEmpty == null) {
                break missingId;
            }
            id = ViewIds.tvDate;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }
            id = ViewIds.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }
            id = ViewIds.tvTime;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }
            id = ViewIds.tvWeek;
            TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
            if (tvWeek == null) {
                break missingId;
            }

            // Reached only if every lookup succeeded, so each argument satisfies its non-null
            // annotation.
            return new WatermarkPinPaiBinding((LinearLayout) rootView, brandContainer, contentLayout, imageView, ivPinPai, llTime, pictureEmpty, tvDate, tvName, tvTime, tvWeek);
        }
        // Maps the missing numeric id to its resource name so the exception states which view the
        // layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
