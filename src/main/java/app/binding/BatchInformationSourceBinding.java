/*
 * Gives typed access to the three clickable text views in the layout
 * LayoutRes.dialog_batch_information_source. Either inflate overload builds that layout's root and
 * passes it to bind, which finds every required child by id. bind then returns a binding holding
 * them all, or throws an exception naming the first id it could not find. The fields are final, so
 * a binding always refers to the views found when it was built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class BatchInformationSourceBinding implements ViewBinding {
    /**
     * Typed as LinearLayout because bind casts the view it receives; getRoot hands back this same
     * object.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnCurrentInfo;

    @NonNull
    public final TextView btnOriginalPhoto;

    public BatchInformationSourceBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView btnCancel,
        @NonNull TextView btnCurrentInfo,
        @NonNull TextView btnOriginalPhoto
    ) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnCurrentInfo = btnCurrentInfo;
        this.btnOriginalPhoto = btnOriginalPhoto;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Looks children up in a fixed order: btnCancel, then btnCurrentInfo, then btnOriginalPhoto.
     * id is set before each lookup, so when the labelled block is left it holds the first id that
     * was missing. For example, if only btnOriginalPhoto is absent, the message ends with that
     * id's resource name. A root that is not a LinearLayout fails the cast with
     * ClassCastException.
     */
    @NonNull
    public static BatchInformationSourceBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.btnCancel;
            TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel != null) {
                id = ViewIds.btnCurrentInfo;
                TextView btnCurrentInfo = ViewBindings.findChildViewById(rootView, id);
                if (btnCurrentInfo != null) {
                    id = ViewIds.btnOriginalPhoto;
                    TextView btnOriginalPhoto = ViewBindings.findChildViewById(rootView, id);
                    if (btnOriginalPhoto != null) {
                        return new BatchInformationSourceBinding((LinearLayout) rootView,
                            btnCancel, btnCurrentInfo, btnOriginalPhoto);
                    }
                }
            }
            // Reached only after some lookup returned null; id still holds that lookup's id.
            break missingId;
        }
        // getResourceName gives the full package:type/entry name, which reads better in the
        // message than the bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BatchInformationSourceBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root gets no layout parameters from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BatchInformationSourceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root instead of the parent. A
        // non-null parent then only supplies layout parameters for the root.
        View root = inflater.inflate(LayoutRes.dialog_batch_information_source, parent, false);
        // Attaching is done by hand after inflating; a true flag needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
