/*
 * Binds a date-wheel layout made of day, month and year NumberPickers under a LinearLayout root.
 * inflate creates the tree from its layout resource and passes it to bind, which finds the pickers
 * by id in day, month, year order. It returns the binding when all three exist and otherwise
 * throws NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class WatermarkDateWheelsBinding implements ViewBinding {
    public final LinearLayout root;

    @NonNull
    public final NumberPicker dayPicker;

    @NonNull
    public final NumberPicker monthPicker;

    @NonNull
    public final NumberPicker yearPicker;

    public WatermarkDateWheelsBinding(@NonNull LinearLayout root,
            @NonNull NumberPicker dayPicker,
            @NonNull NumberPicker monthPicker,
            @NonNull NumberPicker yearPicker) {
        this.root = root;
        this.dayPicker = dayPicker;
        this.monthPicker = monthPicker;
        this.yearPicker = yearPicker;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static WatermarkDateWheelsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument stays false so the inflater never attaches the root on its own.
        // Attaching is done below only when asked, and in that case parent must not be null.
        View root = inflater.inflate(LayoutRes.watermark_date_wheels, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WatermarkDateWheelsBinding bind(@NonNull View root) {
        int id;
        // On the first missing child view, id holds its resource id for the error message.
        missingId: {
            // If both dayPicker and yearPicker were absent, the break happens here first, so the
            // message names dayPicker alone and yearPicker is never checked.
            id = ViewIds.dayPicker;
            NumberPicker dayPicker = ViewBindings.findChildViewById(root, id);
            if (dayPicker == null) {
                break missingId;
            }

            id = ViewIds.monthPicker;
            NumberPicker monthPicker = ViewBindings.findChildViewById(root, id);
            if (monthPicker == null) {
                break missingId;
            }

            id = ViewIds.yearPicker;
            NumberPicker yearPicker = ViewBindings.findChildViewById(root, id);
            if (yearPicker == null) {
                break missingId;
            }

            return new WatermarkDateWheelsBinding((LinearLayout) root,
                    dayPicker,
                    monthPicker,
                    yearPicker);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
