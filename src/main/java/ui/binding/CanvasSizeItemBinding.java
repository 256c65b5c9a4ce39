/*
 * Wraps the canvas size item layout in typed references to its root and two children. inflate
 * creates the view tree from LayoutIds.canvasSizeItem, adds it to a parent only on request, then
 * hands the root to bind. bind looks each child up by id in a fixed order and either returns a
 * filled binding or throws naming the first id it could not find. The instance holds only final
 * references, so they never change after construction.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.view.CheckableCanvasSizeView;

import res.LayoutIds;
import res.ViewIds;

public final class CanvasSizeItemBinding {
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final com.garviria.widget.view.CheckableCanvasSizeView sizeView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView textView;

    private CanvasSizeItemBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
                                  @NonNull CheckableCanvasSizeView sizeView, @NonNull androidx.appcompat.widget.AppCompatTextView textView) {
        this.rootView = rootView;
        this.sizeView = sizeView;
        this.textView = textView;
    }

    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static CanvasSizeItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        View root;
        // Passing parent while attachToRoot is false lets the inflater size the root with the
        // parent's layout params without attaching it; attaching happens below only on request,
        // and a true flag with a null parent fails at addView.
        root = inflater.inflate(LayoutIds.canvasSizeItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CanvasSizeItemBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id kept for the error message.
        int id;
        missingId:
        {
            id = ViewIds.canvasSizeView;
            CheckableCanvasSizeView sizeView = ViewBindings.findChildViewById(rootView, id);
            if (sizeView != null) {
                id = ViewIds.labelText;
                androidx.appcompat.widget.AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    // The cast assumes the layout root is a ConstraintLayout; any other root type
                    // throws ClassCastException here.
                    return new CanvasSizeItemBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
                            sizeView, textView);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
