/*
 * Binds the views of the watermark logo screen layout to typed, final fields, including two
 * RecyclerViews, three EditTexts and the app's SwitchButton. The one-argument inflate builds the
 * layout without a parent, while the three-argument inflate can also attach it to one. Both paths
 * hand the root to bind. bind resolves each required child id in order and throws with the first
 * absent id's resource name. When every view is found, bind builds the binding from the root and
 * those views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.switchbutton.SwitchButton;

/** Standard ViewBinding for activity_watermark_logo.xml. */
public final class WatermarkLogoBinding implements ViewBinding {
    /**
     * Root of the layout. bind casts the given root to LinearLayout after all lookups, so a root
     * of another type fails there with a ClassCastException.
     */
    @NonNull
    public final LinearLayout rootLayout;

    /**
     * Looked up under ViewIds.authenticitySetting.
     */
    @NonNull
    public final LinearLayout authenticitySettingLayout;

    @NonNull
    public final FrameLayout closeLayout;

    @NonNull
    public final ScrollView contentScroll;

    @NonNull
    public final LinearLayout customEditor;

    @NonNull
    public final LinearLayout customStyleCard;

    /**
     * Looked up under ViewIds.etCustomFooter. The subtitle and title fields below follow the same
     * pattern, using etCustomSubtitle and etCustomTitle.
     */
    @NonNull
    public final EditText footerEditText;

    @NonNull
    public final EditText subtitleEditText;

    @NonNull
    public final EditText titleEditText;

    /**
     * Looked up under ViewIds.rvCustomWatermark. The layout manager and adapter are not set in
     * this class, so the caller must supply them before the list shows items.
     */
    @NonNull
    public final RecyclerView customWatermarkList;

    /**
     * Looked up under ViewIds.rvDefaultWatermark, which is set up separately from the custom list.
     */
    @NonNull
    public final RecyclerView defaultWatermarkList;

    /**
     * Looked up under ViewIds.switchAuthenticity as the app's SwitchButton class. A view of
     * another class under that id makes the lookup throw a ClassCastException.
     */
    @NonNull
    public final SwitchButton authenticitySwitch;

    /**
     * Looked up under ViewIds.tv_close, one of the underscore-style ids in this layout.
     */
    @NonNull
    public final TextView closeText;

    @NonNull
    public final TextView customStyleText;

    @NonNull
    public final TextView defaultStyleText;

    /**
     * Looked up under ViewIds.tv_explain.
     */
    @NonNull
    public final TextView explainText;

    /**
     * bind fills these parameters by position. Several are EditText or TextView in sequence, so a
     * reordering that still compiles would silently swap views, for example the footer and title
     * editors.
     */
    public WatermarkLogoBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout authenticitySettingLayout, @NonNull FrameLayout closeLayout, @NonNull ScrollView contentScroll, @NonNull LinearLayout customEditor, @NonNull LinearLayout customStyleCard, @NonNull EditText footerEditText, @NonNull EditText subtitleEditText, @NonNull EditText titleEditText, @NonNull RecyclerView customWatermarkList, @NonNull RecyclerView defaultWatermarkList, @NonNull SwitchButton authenticitySwitch, @NonNull TextView closeText, @NonNull TextView customStyleText, @NonNull TextView defaultStyleText, @NonNull TextView explainText) {
        this.rootLayout = rootLayout;
        this.authenticitySettingLayout = authenticitySettingLayout;
        this.closeLayout = closeLayout;
        this.contentScroll = contentScroll;
        this.customEditor = customEditor;
        this.customStyleCard = customStyleCard;
        this.footerEditText = footerEditText;
        this.subtitleEditText = subtitleEditText;
        this.titleEditText = titleEditText;
        this.customWatermarkList = customWatermarkList;
        this.defaultWatermarkList = defaultWatermarkList;
        this.authenticitySwitch = authenticitySwitch;
        this.closeText = closeText;
        this.customStyleText = customStyleText;
        this.defaultStyleText = defaultStyleText;
        this.explainText = explainText;
    }

    /**
     * Returns the LinearLayout root, typically passed to setContentView when this binding backs an
     * activity.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Equivalent to inflating with no parent and no attaching. With a null parent, the inflater
     * builds no parent-specific layout params, and the addView branch is never taken.
     */
    @NonNull
    public static WatermarkLogoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, since addView is called on it directly.
     */
    @NonNull
    public static WatermarkLogoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view as the layout root. Attaching
        // is done by hand just below when requested.
        View root = inflater.inflate(LayoutRes.activity_watermark_logo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns a complete binding or throws. A partially filled binding is never produced.
     */
    @NonNull
    public static WatermarkLogoBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives every failed lookup one shared exit, which is the throw after
        // the block. id records which lookup failed.
        missingId: {
            id = ViewIds.authenticitySetting;
            LinearLayout authenticitySetting = ViewBindings.findChildViewById(rootView, id);
            if (authenticitySetting == null) {
                break missingId;
            }
            id = ViewIds.closeLayout;
            FrameLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
            if (closeLayout == null) {
                break missingId;
            }
            id = ViewIds.contentScroll;
            ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
            if (contentScroll == null) {
                break missingId;
            }
            id = ViewIds.customEditor;
            LinearLayout customEditor = ViewBindings.findChildViewById(rootView, id);
            if (customEditor == null) {
                break missingId;
            }
            id = ViewIds.customStyleCard;
            LinearLayout customStyleCard = ViewBindings.findChildViewById(rootView, id);
            if (customStyleCard == null) {
                break missingId;
            }
            // The id and field names differ here, with etCustomFooter mapping to footerEditText.
            // The two neighbouring editors follow the same mapping.
            id = ViewIds.etCustomFooter;
            EditText footerEditText = ViewBindings.findChildViewById(rootView, id);
            if (footerEditText == null) {
                break missingId;
            }
            id = ViewIds.etCustomSubtitle;
            EditText subtitleEditText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleEditText == null) {
                break missingId;
            }
            id = ViewIds.etCustomTitle;
            EditText titleEditText = ViewBindings.findChildViewById(rootView, id);
            if (titleEditText == null) {
                break missingId;
            }
            id = ViewIds.rvCustomWatermark;
            RecyclerView customWatermarkList = ViewBindings.findChildViewById(rootView, id);
            if (customWatermarkList == null) {
                break missingId;
            }
            id = ViewIds.rvDefaultWatermark;
            RecyclerView defaultWatermarkList = ViewBindings.findChildViewById(rootView, id);
            if (defaultWatermarkList == null) {
                break missingId;
            }
            id = ViewIds.switchAuthenticity;
            SwitchButton authenticitySwitch = ViewBindings.findChildViewById(rootView, id);
            if (authenticitySwitch == null) {
                break missingId;
            }
            id = ViewIds.tv_close;
            TextView closeText = ViewBindings.findChildViewById(rootView, id);
            if (closeText == null) {
                break missingId;
            }
            id = ViewIds.tvCustomStyle;
            TextView customStyleText = ViewBindings.findChildViewById(rootView, id);
            if (customStyleText == null) {
                break missingId;
            }
            id = ViewIds.tvDefaultStyle;
            TextView defaultStyleText = ViewBindings.findChildViewById(rootView, id);
            if (defaultStyleText == null) {
                break missingId;
            }
            id = ViewIds.tv_explain;
            TextView explainText = ViewBindings.findChildViewById(rootView, id);
            if (explainText == null) {
                break missingId;
            }

            // All views are known non-null at this point, because every null lookup broke out
            // earlier.
            return new WatermarkLogoBinding((LinearLayout) rootView, authenticitySetting, closeLayout, contentScroll, customEditor, customStyleCard, footerEditText, subtitleEditText, titleEditText, customWatermarkList, defaultWatermarkList, authenticitySwitch, closeText, customStyleText, defaultStyleText, explainText);
        }
        // getResourceName turns the numeric id into a readable name so the exception identifies
        // the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
