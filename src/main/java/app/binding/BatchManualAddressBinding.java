/*
 * Collects typed references to the apply and cancel text views and the address field of
 * LayoutRes.dialog_batch_manual_address. inflate creates the layout detached, attaches it only on
 * request, and passes the root to bind. bind either returns a complete binding or throws on the
 * first child id it cannot find. Callers use etAddress for the text and the two text views for the
 * actions.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class BatchManualAddressBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView btnApply;

    @NonNull
    public final TextView btnCancel;

    /**
     * The editable address field; callers read and set its text through this reference.
     */
    @NonNull
    public final EditText etAddress;

    public BatchManualAddressBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView btnApply,
        @NonNull TextView btnCancel,
        @NonNull EditText etAddress
    ) {
        this.rootView = rootView;
        this.btnApply = btnApply;
        this.btnCancel = btnCancel;
        this.etAddress = etAddress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Checks btnApply, then btnCancel, then etAddress, and stops at the first null result. If
     * btnApply is found but btnCancel is not, etAddress is never searched and the exception names
     * btnCancel. The root must be a LinearLayout for the final cast.
     */
    @NonNull
    public static BatchManualAddressBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.btnApply;
            TextView btnApply = ViewBindings.findChildViewById(rootView, id);
            if (btnApply != null) {
                id = ViewIds.btnCancel;
                TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
                if (btnCancel != null) {
                    id = ViewIds.etAddress;
                    EditText etAddress = ViewBindings.findChildViewById(rootView, id);
                    if (etAddress != null) {
                        return new BatchManualAddressBinding((LinearLayout) rootView, btnApply,
                            btnCancel, etAddress);
                    }
                }
            }
            // Only a failed lookup gets here, and id then identifies the view that was not found.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Reports the missing view by its resource name, e.g. "Missing required view with ID: "
        // followed by the package:type/entry text.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BatchManualAddressBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a detached root with no parent layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BatchManualAddressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the layout root, so bind below searches the right tree.
        View root = inflater.inflate(LayoutRes.dialog_batch_manual_address, parent, false);
        // A true flag with a null parent fails at addView, so callers that attach must supply the
        // container.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
