/*
 * Binds the two buttons and two text views of LayoutRes.dialog_to_setting to typed final fields.
 * inflate turns the layout into a detached view tree, optionally adds it to a parent, then calls
 * bind. bind checks that all four children exist before building the binding. The ViewIds
 * constants use underscore names while the fields use camel case, so each field is matched to its
 * id only inside bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class SettingDialogBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Found through ViewIds.btn_cancel; the field name differs from the id name.
     */
    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnConfirm;

    /**
     * Body text view, found through ViewIds.tv_content.
     */
    @NonNull
    public final TextView tvContent;

    /**
     * Heading text view, found through ViewIds.tv_title.
     */
    @NonNull
    public final TextView tvTitle;

    public SettingDialogBinding(
        @NonNull LinearLayout rootView,
        @NonNull Button btnCancel,
        @NonNull Button btnConfirm,
        @NonNull TextView tvContent,
        @NonNull TextView tvTitle
    ) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.tvContent = tvContent;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Runs four lookups in order: btn_cancel, btn_confirm, tv_content, tv_title. Each lookup is
     * nested inside the success of the one before, so the constructor runs only when all four are
     * non-null. When tv_content is missing, id is left at ViewIds.tv_content and tv_title is never
     * searched. The root has to be a LinearLayout, or the cast throws ClassCastException.
     */
    @NonNull
    public static SettingDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.btn_cancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel != null) {
                id = ViewIds.btn_confirm;
                Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
                if (btnConfirm != null) {
                    id = ViewIds.tv_content;
                    TextView tvContent = ViewBindings.findChildViewById(rootView, id);
                    if (tvContent != null) {
                        id = ViewIds.tv_title;
                        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                        if (tvTitle != null) {
                            return new SettingDialogBinding((LinearLayout) rootView, btnCancel, btnConfirm, tvContent, tvTitle);
                        }
                    }
                }
            }
            // Leaves the labelled block after any failed lookup; the success path has already
            // returned.
            break missingId;
        }
        // Converts the stored id into a readable resource name before the exception is built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SettingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attaching; the caller places the returned root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingDialogBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The parent, if any, only shapes the root's layout parameters here, because attaching is
        // handled on the next lines.
        View root = inflater.inflate(LayoutRes.dialog_to_setting, parent, false);
        // Adds the root by hand only on request; this requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
