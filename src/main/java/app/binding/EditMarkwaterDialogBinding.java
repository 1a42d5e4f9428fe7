/*
 * Wraps the edit-watermark dialog layout. It holds final references to the root LinearLayout and
 * eighteen child views: title bar, input field with its length and limit labels, a coordinate
 * section, a history list, and close and complete controls. inflate builds the tree from
 * LayoutRes.dialog_fragment_edit_markwater and passes the root to bind. bind looks up each child
 * by its ViewIds constant in constructor-argument order and builds the binding only if all are
 * found. Otherwise it throws a NullPointerException that names the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.braviro.photo.watermark_camera.view.ExpandedHistoryList;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EditMarkwaterDialogBinding implements ViewBinding {
    public final LinearLayout rootView;

    /**
     * Bound from ViewIds.btnComplete. This id is also the one WatermarkNameDialogBinding binds for
     * its complete button.
     */
    public final Button completeButton;

    public final TextView clearHistory;

    public final ImageView closeIcon;

    public final FrameLayout closeLayout;

    public final LinearLayout coordinateControls;

    public final TextView coordinateNote;

    public final LinearLayout coordinateSection;

    public final LinearLayout editorHost;

    /**
     * Bound from ViewIds.etInput.
     */
    public final EditText inputField;

    public final FrameLayout inputContainer;

    /**
     * Bound from ViewIds.recyclerView and cast to ExpandedHistoryList, so that id's view in this
     * layout must be that type or bind throws ClassCastException.
     */
    public final ExpandedHistoryList historyList;

    /**
     * Bound from ViewIds.scroll_view, the only snake_case id this class looks up.
     */
    public final ScrollView scrollView;

    public final RelativeLayout titleBar;

    /**
     * Bound from ViewIds.tvClean. It is a separate view from clearHistory, which comes from
     * ViewIds.clearHistory.
     */
    public final TextView cleanText;

    public final TextView editNameText;

    /**
     * Bound from ViewIds.tvInputLength. Its sibling inputLimitText is bound from
     * ViewIds.tvInputLimit.
     */
    public final TextView inputLengthText;

    public final TextView inputLimitText;

    public final TextView titleText;

    /**
     * Stores all nineteen references with no checks. Only views that came through bind are
     * guaranteed non-null.
     */
    public EditMarkwaterDialogBinding(LinearLayout rootView,
            Button completeButton, TextView clearHistory,
            ImageView closeIcon, FrameLayout closeLayout,
            LinearLayout coordinateControls, TextView coordinateNote,
            LinearLayout coordinateSection, LinearLayout editorHost,
            EditText inputField, FrameLayout inputContainer,
            ExpandedHistoryList historyList, ScrollView scrollView,
            RelativeLayout titleBar, TextView cleanText,
            TextView editNameText, TextView inputLengthText,
            TextView inputLimitText, TextView titleText) {
        this.rootView = rootView;
        this.completeButton = completeButton;
        this.clearHistory = clearHistory;
        this.closeIcon = closeIcon;
        this.closeLayout = closeLayout;
        this.coordinateControls = coordinateControls;
        this.coordinateNote = coordinateNote;
        this.coordinateSection = coordinateSection;
        this.editorHost = editorHost;
        this.inputField = inputField;
        this.inputContainer = inputContainer;
        this.historyList = historyList;
        this.scrollView = scrollView;
        this.titleBar = titleBar;
        this.cleanText = cleanText;
        this.editNameText = editNameText;
        this.inputLengthText = inputLengthText;
        this.inputLimitText = inputLimitText;
        this.titleText = titleText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static EditMarkwaterDialogBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller owns placing the returned root
        // into a window or hierarchy.
        return inflate(inflater, null, false);
    }

    public static EditMarkwaterDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attach is false on purpose: with attach true, inflate would return the parent, not the
        // new root, and bind would search the wrong view.
        View root = inflater.inflate(LayoutRes.dialog_fragment_edit_markwater, parent, false);
        if (attachToParent) {
            // A non-null parent is required when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static EditMarkwaterDialogBinding bind(View rootView) {
        // Each required child is looked up in turn; a missing one breaks out to the error below.
        int id;
        // Each lookup sets id before calling findChildViewById. A break therefore leaves id equal
        // to the id that was not found.
        missingId: {
            id = ViewIds.btnComplete;
            Button completeButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (completeButton == null) {
                break missingId;
            }

            id = ViewIds.clearHistory;
            TextView clearHistory = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (clearHistory == null) {
                break missingId;
            }

            id = ViewIds.closeIcon;
            ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = ViewIds.closeLayout;
            FrameLayout closeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (closeLayout == null) {
                break missingId;
            }

            id = ViewIds.coordinateControls;
            LinearLayout coordinateControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (coordinateControls == null) {
                break missingId;
            }

            id = ViewIds.coordinateNote;
            TextView coordinateNote = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (coordinateNote == null) {
                break missingId;
            }

            id = ViewIds.coordinateSection;
            LinearLayout coordinateSection = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (coordinateSection == null) {
                break missingId;
            }

            id = ViewIds.editorHost;
            LinearLayout editorHost = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (editorHost == null) {
                break missingId;
            }

            id = ViewIds.etInput;
            EditText inputField = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = ViewIds.inputContainer;
            FrameLayout inputContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (inputContainer == null) {
                break missingId;
            }

            id = ViewIds.recyclerView;
            // The cast happens only after the null check passes, so a missing view reports the id
            // while a wrong type surfaces as ClassCastException.
            ExpandedHistoryList historyList = (ExpandedHistoryList) ViewBindings.findChildViewById(rootView, id);
            if (historyList == null) {
                break missingId;
            }

            id = ViewIds.scroll_view;
            ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ViewIds.titleBar;
            RelativeLayout titleBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = ViewIds.tvClean;
            TextView cleanText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (cleanText == null) {
                break missingId;
            }

            id = ViewIds.tvEditName;
            TextView editNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (editNameText == null) {
                break missingId;
            }

            id = ViewIds.tvInputLength;
            TextView inputLengthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (inputLengthText == null) {
                break missingId;
            }

            id = ViewIds.tvInputLimit;
            TextView inputLimitText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (inputLimitText == null) {
                break missingId;
            }

            id = ViewIds.tvTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Reached only after all eighteen lookups return non-null. The root cast requires the
            // layout's root to be a LinearLayout.
            return new EditMarkwaterDialogBinding((LinearLayout) rootView, completeButton,
                    clearHistory, closeIcon, closeLayout, coordinateControls, coordinateNote,
                    coordinateSection, editorHost, inputField, inputContainer, historyList,
                    scrollView, titleBar, cleanText, editNameText, inputLengthText, inputLimitText,
                    titleText);
        }
        // Builds the message from id. For example, if btnComplete and clearHistory are found but
        // closeIcon is missing, the message names closeIcon's resource as package:id/entry, and
        // the fifteen later ids are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
