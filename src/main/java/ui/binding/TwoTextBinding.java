/*
 * Binds a label and a value text under a ConstraintLayout root from an already inflated view. bind
 * checks the two ids in order and throws a NullPointerException naming the first one that is
 * missing.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import res.ViewIds;

/**
 * TwoTextBinding — ViewBinding cho layout TwoText.
 */
public final class TwoTextBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView labelText;
    @NonNull
    public final AppCompatTextView valueText;

    /**
     * Reached only from bind once both texts are found.
     */
    private TwoTextBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull AppCompatTextView labelText,
        @NonNull AppCompatTextView valueText
    ) {
        this.rootView = rootView;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    @NonNull
    public static TwoTextBinding bind(@NonNull View view) {
        // Carries the failing id to the exception below.
        int id;
        id = ViewIds.labelText;
        AppCompatTextView labelText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
        if (labelText != null) {
            id = ViewIds.valueText;
            AppCompatTextView valueText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (valueText != null) {
                return new TwoTextBinding((ConstraintLayout) view, labelText, valueText);
            }
        }
        // If labelText is missing, id is ViewIds.labelText and valueText is never looked up.
        String resName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
