/*
 * Binds an item view rooted in a ConstraintLayout to its card, DynamicHeightImageView and info
 * layout. inflate creates the tree from LayoutIds.imageCardItem, attaches it to parent only on
 * request and passes the root to bind. bind resolves cardView, dynamicImage and infoLayout in that
 * order and throws naming the first one absent. DynamicImageItemBinding performs the same three
 * lookups on a different layout.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.view.DynamicHeightImageView;

import res.LayoutIds;
import res.ViewIds;

public final class ImageCardItemBinding {
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final androidx.cardview.widget.CardView cardView;

    @NonNull
    public final com.garviria.widget.view.DynamicHeightImageView imageView;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout infoLayout;

    private ImageCardItemBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull androidx.cardview.widget.CardView cardView,
                                 @NonNull DynamicHeightImageView imageView,
                                 @NonNull androidx.constraintlayout.widget.ConstraintLayout infoLayout) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.imageView = imageView;
        this.infoLayout = infoLayout;
    }

    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ImageCardItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {
        View root;
        // The inflater never attaches; attaching is left to addView below, so attachToParent true
        // needs a non-null parent.
        root = inflater.inflate(LayoutIds.imageCardItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws, a root already added to parent stays attached.
        return bind(root);
    }

    @NonNull
    public static ImageCardItemBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id kept for the error message.
        int id;
        missingId:
        {
            id = ViewIds.cardView;
            androidx.cardview.widget.CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView != null) {
                id = ViewIds.dynamicImage;
                DynamicHeightImageView imageView = ViewBindings.findChildViewById(rootView, id);
                if (imageView != null) {
                    id = ViewIds.infoLayout;
                    androidx.constraintlayout.widget.ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
                    if (infoLayout != null) {
                        // Reached only with all three children found; the cast fails with
                        // ClassCastException if the root is not a ConstraintLayout.
                        return new ImageCardItemBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
                                cardView, imageView, infoLayout);
                    }
                }
            }
            // id at this point is the one whose lookup returned null, for example
            // ViewIds.infoLayout when card and image exist but the info layout does not.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
