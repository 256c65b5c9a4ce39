/*
 * Turns an inflated item view into a holder of its card, its DynamicHeightImageView and its info
 * layout. inflate creates the tree, attaches it to parent only when asked, and passes the root to
 * bind. bind looks the three children up in order and throws on the first absent one. bind can
 * also be called directly on a view inflated elsewhere.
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

/**
 * Typed handles to the dynamic image item. It uses the same three child ids as ImageCardItemBinding
 * but inflates from the dynamicImageItem layout.
 */
public final class DynamicImageItemBinding {
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final androidx.cardview.widget.CardView cardView;

    @NonNull
    public final com.garviria.widget.view.DynamicHeightImageView imageView;

    /**
     * Looked up under ViewIds.infoLayout; it is the last check, so it is only reached once the
     * card and image are both present.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout infoLayout;

    private DynamicImageItemBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
                                    @NonNull androidx.cardview.widget.CardView cardView, @NonNull DynamicHeightImageView imageView,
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
    public static DynamicImageItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                  boolean attachToParent) {
        View root;
        // attachToRoot is fixed at false so the inflater does not attach; with attachToParent
        // true, addView does it next, and a null parent then throws.
        root = inflater.inflate(LayoutIds.dynamicImageItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DynamicImageItemBinding bind(@NonNull View rootView) {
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
                        // Casting assumes the inflated root is a ConstraintLayout, matching the
                        // declared rootView type.
                        return new DynamicImageItemBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
                                cardView, imageView, infoLayout);
                    }
                }
            }
            // Example: if cardView resolves but dynamicImage is null, id holds
            // ViewIds.dynamicImage here and the message names that resource.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
