/*
 * Wraps a FrameLayout root that contains one text view with id labelText. inflate creates it from
 * LayoutIds.simpleText, adds it to parent only when asked, and calls bind, which throws with the
 * id's resource name if that text view is absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import res.LayoutIds;
import res.ViewIds;

public final class SimpleTextBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView textView;

    private SimpleTextBinding(@NonNull FrameLayout rootView, @NonNull androidx.appcompat.widget.AppCompatTextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static SimpleTextBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root;
        root = inflater.inflate(LayoutIds.simpleText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SimpleTextBinding bind(@NonNull View rootView) {
        // With a single child there is no chain, so the null check and throw sit inline instead of
        // in a labeled block.
        int id = ViewIds.labelText;
        androidx.appcompat.widget.AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
        if (textView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires the root to be a FrameLayout.
        return new SimpleTextBinding((FrameLayout) rootView, textView);
    }

}
