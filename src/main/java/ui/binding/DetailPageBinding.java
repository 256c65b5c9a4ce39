/*
 * Binds the detail page layout, a FrameLayout root holding titles, two RecyclerViews, an image and
 * several texts, into one object of final public fields. inflate builds the tree from
 * LayoutIds.detailPage, optionally attaches it, and delegates to bind. bind resolves nine child
 * ids one after another in a nested chain and constructs the binding only when every one is found.
 * The first id that yields null ends the chain and is named in the thrown NullPointerException, so
 * later ids are never checked. Instances come only through bind, since the constructor is private.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import res.LayoutIds;
import res.ViewIds;

public final class DetailPageBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView titleView;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView subtitleView;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView imageView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView footerText;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView actionText;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView gridRecyclerView;

    /**
     * Comes from ViewIds.labelText, the same id that SimpleTextBinding, CanvasSizeItemBinding and
     * RecyclerPanelBinding store as textView.
     */
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView captionText;

    private DetailPageBinding(@NonNull FrameLayout rootView, @NonNull androidx.appcompat.widget.AppCompatTextView titleView,
                              @NonNull androidx.recyclerview.widget.RecyclerView recyclerView, @NonNull androidx.appcompat.widget.AppCompatTextView subtitleView,
                              @NonNull androidx.constraintlayout.widget.ConstraintLayout contentLayout,
                              @NonNull androidx.appcompat.widget.AppCompatImageView imageView, @NonNull androidx.appcompat.widget.AppCompatTextView footerText,
                              @NonNull androidx.appcompat.widget.AppCompatTextView actionText, @NonNull androidx.recyclerview.widget.RecyclerView gridRecyclerView,
                              @NonNull androidx.appcompat.widget.AppCompatTextView captionText) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.recyclerView = recyclerView;
        this.subtitleView = subtitleView;
        this.contentLayout = contentLayout;
        this.imageView = imageView;
        this.footerText = footerText;
        this.actionText = actionText;
        this.gridRecyclerView = gridRecyclerView;
        this.captionText = captionText;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static DetailPageBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root;
        // The parent is given only for layout params; attachToRoot stays false so the root is
        // added by hand below, which requires a non-null parent whenever attachToParent is true.
        root = inflater.inflate(LayoutIds.detailPage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not the root was attached, so a missing child throws after addView
        // has already placed the root in parent.
        return bind(root);
    }

    @NonNull
    public static DetailPageBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id kept for the error message.
        int id;
        missingId:
        {
            id = ViewIds.titleText;
            androidx.appcompat.widget.AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                // The two RecyclerViews use distinct ids, detailRecycler and gridRecycler, so each
                // field gets its own list.
                id = ViewIds.detailRecycler;
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = ViewIds.subtitleText;
                    androidx.appcompat.widget.AppCompatTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
                    if (subtitleView != null) {
                        // contentLayout is also looked up by RecyclerPanelBinding; lookups are
                        // scoped to this rootView, so the shared id does not cross layouts.
                        id = ViewIds.contentLayout;
                        androidx.constraintlayout.widget.ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView,
                                id);
                        if (contentLayout != null) {
                            id = ViewIds.headerImage;
                            androidx.appcompat.widget.AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
                            if (imageView != null) {
                                id = ViewIds.footerText;
                                androidx.appcompat.widget.AppCompatTextView footerText = ViewBindings.findChildViewById(rootView, id);
                                if (footerText != null) {
                                    id = ViewIds.actionText;
                                    androidx.appcompat.widget.AppCompatTextView actionText = ViewBindings.findChildViewById(rootView, id);
                                    if (actionText != null) {
                                        id = ViewIds.gridRecycler;
                                        RecyclerView gridRecyclerView = ViewBindings.findChildViewById(rootView, id);
                                        if (gridRecyclerView != null) {
                                            id = ViewIds.labelText;
                                            androidx.appcompat.widget.AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
                                            if (captionText != null) {
                                                // Reached only when all nine lookups succeeded; the
                                                // cast requires the layout root to be a FrameLayout
                                                // and throws ClassCastException otherwise.
                                                return new DetailPageBinding((FrameLayout) rootView, titleView,
                                                        recyclerView, subtitleView, contentLayout, imageView, footerText, actionText,
                                                        gridRecyclerView, captionText);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Any null lookup falls through to here with id set to that lookup's id. For instance,
            // a page lacking footerText leaves id as ViewIds.footerText, and actionText,
            // gridRecycler and labelText go unchecked.
            break missingId;
        }
        // The label and this local share the name missingId, which Java allows since labels have
        // their own namespace; getResourceName turns the int id into its package:type/entry name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
