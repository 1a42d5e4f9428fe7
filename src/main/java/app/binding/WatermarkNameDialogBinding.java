/*
 * Wraps the watermark-name dialog layout. It holds the root LinearLayout plus a complete button, a
 * close area, a name input and a counter label. inflate builds the tree from
 * LayoutRes.dialog_fragment_edit_watermark_name and passes the root to bind. bind finds the four
 * children by ViewIds constant and throws a NullPointerException naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WatermarkNameDialogBinding implements ViewBinding {
    public final LinearLayout rootView;

    /**
     * Bound from ViewIds.btnComplete, which EditMarkwaterDialogBinding also uses for its complete
     * button.
     */
    public final Button completeButton;

    public final FrameLayout closeLayout;

    /**
     * Bound from ViewIds.etName.
     */
    public final EditText nameInput;

    /**
     * Bound from ViewIds.tvCounter.
     */
    public final TextView counterText;

    public WatermarkNameDialogBinding(LinearLayout rootView,
            Button completeButton, FrameLayout closeLayout,
            EditText nameInput, TextView counterText) {
        this.rootView = rootView;
        this.completeButton = completeButton;
        this.closeLayout = closeLayout;
        this.nameInput = nameInput;
        this.counterText = counterText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static WatermarkNameDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attach is false so that inflate returns this layout's root, not the parent, which is
        // what bind expects.
        View root = inflater.inflate(LayoutRes.dialog_fragment_edit_watermark_name, parent, false);
        if (attachToParent) {
            // attachToParent true with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    public static WatermarkNameDialogBinding bind(View rootView) {
        // Each required child is looked up in turn; a missing one breaks out to the error below.
        int id;
        // Lookups run in the order btnComplete, closeLayout, etName, tvCounter. id records the one
        // in progress, so the error names the earliest missing view.
        missingId: {
            id = ViewIds.btnComplete;
            Button completeButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (completeButton == null) {
                break missingId;
            }

            id = ViewIds.closeLayout;
            FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (closeLayout == null) {
                break missingId;
            }

            id = ViewIds.etName;
            EditText nameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = ViewIds.tvCounter;
            TextView counterText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (counterText == null) {
                break missingId;
            }

            return new WatermarkNameDialogBinding((LinearLayout) rootView, completeButton,
                    closeLayout, nameInput, counterText);
        }
        // For example, if etName is absent, the block is left with id equal to ViewIds.etName, and
        // tvCounter is never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
