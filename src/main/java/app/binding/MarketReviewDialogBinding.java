/*
 * Gives a review dialog typed access to its FrameLayout root, three button views and a message
 * image. Either inflate overload builds the view tree from the dialog layout and passes it to
 * bind, which finds the four children by id in a fixed order. The binding is built only when all
 * four exist; otherwise bind throws NullPointerException carrying the resource name of the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class MarketReviewDialogBinding implements ViewBinding {
    public final FrameLayout root;

    @NonNull
    public final View feedbackButton;

    @NonNull
    public final View goodButton;

    @NonNull
    public final View closeButton;

    @NonNull
    public final ImageView reviewMessageImage;

    public MarketReviewDialogBinding(@NonNull FrameLayout root,
            @NonNull View feedbackButton,
            @NonNull View goodButton,
            @NonNull View closeButton,
            @NonNull ImageView reviewMessageImage) {
        this.root = root;
        this.feedbackButton = feedbackButton;
        this.goodButton = goodButton;
        this.closeButton = closeButton;
        this.reviewMessageImage = reviewMessageImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static MarketReviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): the root gets no layout params from a
        // parent and is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MarketReviewDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.dialog_market_review, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MarketReviewDialogBinding bind(@NonNull View root) {
        int id;
        // On the first missing child view, id holds its resource id for the error message.
        missingId: {
            id = ViewIds.btnFeedback;
            View feedbackButton = ViewBindings.findChildViewById(root, id);
            if (feedbackButton == null) {
                break missingId;
            }

            id = ViewIds.btnGood;
            View goodButton = ViewBindings.findChildViewById(root, id);
            if (goodButton == null) {
                break missingId;
            }

            id = ViewIds.ivClose;
            View closeButton = ViewBindings.findChildViewById(root, id);
            if (closeButton == null) {
                break missingId;
            }

            id = ViewIds.reviewMessage;
            // The generic lookup result is cast to ImageView at this assignment, so a view of
            // another class at reviewMessage throws ClassCastException here instead of breaking.
            ImageView reviewMessageImage = ViewBindings.findChildViewById(root, id);
            if (reviewMessageImage == null) {
                break missingId;
            }

            // The root is cast only after all four lookups succeed, so a missing child is reported
            // even when the root is not a FrameLayout.
            return new MarketReviewDialogBinding((FrameLayout) root,
                    feedbackButton,
                    goodButton,
                    closeButton,
                    reviewMessageImage);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
