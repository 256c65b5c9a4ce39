/*
 * Wraps the elastic list screen, a FrameLayout root containing a header title and icon, an
 * ElasticDragDismissLayout, a RecyclerView, a ProgressBar and a content ConstraintLayout. Callers
 * either inflate it, with or without a parent, or pass an existing root to bind. Both paths end in
 * bind, which resolves six ids in a fixed nested order and builds the binding only when none is
 * null. The first missing id is turned into its resource name and thrown inside a
 * NullPointerException message.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.view.ElasticDragDismissLayout;

import res.LayoutIds;
import res.ViewIds;

public final class ElasticListBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView titleView;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView iconView;

    @NonNull
    public final com.garviria.widget.view.ElasticDragDismissLayout dismissLayout;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Filled from ViewIds.pageContentLayout, which PreviewPagerBinding reads into its infoLayout
     * field.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

    private ElasticListBinding(@NonNull FrameLayout rootView, @NonNull androidx.appcompat.widget.AppCompatTextView titleView,
                               @NonNull androidx.recyclerview.widget.RecyclerView recyclerView, @NonNull androidx.appcompat.widget.AppCompatImageView iconView,
                               @NonNull ElasticDragDismissLayout dismissLayout, @NonNull ProgressBar progressBar,
                               @NonNull androidx.constraintlayout.widget.ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.recyclerView = recyclerView;
        this.iconView = iconView;
        this.dismissLayout = dismissLayout;
        this.progressBar = progressBar;
        this.contentLayout = contentLayout;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ElasticListBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, the root is created detached and its XML layout params are
        // not applied; the caller must add it to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ElasticListBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root;
        // Supplying parent here, even when not attaching, lets the inflater build layout params
        // for the root; a null parent with attachToParent true fails at addView.
        root = inflater.inflate(LayoutIds.elasticList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ElasticListBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id kept for the error message.
        int id;
        missingId:
        {
            // Five of these six ids, all but elasticRecycler, are also looked up by
            // PreviewPagerBinding, in the same relative order.
            id = ViewIds.headerTitle;
            androidx.appcompat.widget.AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = ViewIds.elasticRecycler;
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = ViewIds.headerIcon;
                    androidx.appcompat.widget.AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
                    if (iconView != null) {
                        id = ViewIds.dragDismissLayout;
                        ElasticDragDismissLayout dismissLayout = ViewBindings.findChildViewById(rootView, id);
                        if (dismissLayout != null) {
                            id = ViewIds.progressBar;
                            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                            if (progressBar != null) {
                                id = ViewIds.pageContentLayout;
                                androidx.constraintlayout.widget.ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView,
                                        id);
                                if (contentLayout != null) {
                                    return new ElasticListBinding((FrameLayout) rootView, titleView, recyclerView,
                                            iconView, dismissLayout, progressBar, contentLayout);
                                }
                            }
                        }
                    }
                }
            }
            // Only a null lookup reaches this break; for example, if the progress bar is absent,
            // id equals ViewIds.progressBar and pageContentLayout is never searched.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
