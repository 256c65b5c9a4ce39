/*
 * Binds a list layout's root ConstraintLayout with a header text, a footer text and a
 * RecyclerView. There is no inflate, so callers pass an already inflated root to bind. bind checks
 * the three ids in order and throws a NullPointerException naming the first one it cannot find.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import res.ViewIds;

/**
 * TextListBinding — ViewBinding cho layout TextList.
 */
public final class TextListBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView headerText;
    @NonNull
    public final AppCompatTextView footerText;
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Only bind calls this, after all three lookups have returned non-null.
     */
    private TextListBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull AppCompatTextView headerText,
        @NonNull AppCompatTextView footerText,
        @NonNull RecyclerView recyclerView
    ) {
        this.rootView = rootView;
        this.headerText = headerText;
        this.footerText = footerText;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static TextListBinding bind(@NonNull View view) {
        // Keeps the id of the current lookup so the exception can name the missing view.
        int id;
        id = ViewIds.headerText;
        AppCompatTextView headerText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
        if (headerText != null) {
            id = ViewIds.footerText;
            AppCompatTextView footerText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (footerText != null) {
                id = ViewIds.textListRecycler;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    // Casting view throws ClassCastException if the root is not a
                    // ConstraintLayout.
                    return new TextListBinding((ConstraintLayout) view, headerText, footerText, recyclerView);
                }
            }
        }
        // For example, if the header is present but the footer is not, id is ViewIds.footerText
        // and the RecyclerView is never looked up.
        String resName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
