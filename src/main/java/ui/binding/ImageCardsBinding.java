/*
 * Exposes an image card layout as a DynamicHeightImageView, a badge icon and two CardViews under a
 * ConstraintLayout root. inflate builds the tree from LayoutIds.imageCards, optionally adds it to
 * parent, then calls bind. bind resolves cardImage, badgeIcon, firstCard and secondCard in that
 * order. A null at any step stops the chain and throws with that id's resource name, while success
 * returns a holder of final fields.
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

public final class ImageCardsBinding {
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final com.garviria.widget.view.DynamicHeightImageView imageView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView iconView;

    /**
     * Filled from ViewIds.firstCard, the id CardPairBinding stores as thumbnailCard.
     */
    @NonNull
    public final androidx.cardview.widget.CardView leftCard;

    @NonNull
    public final androidx.cardview.widget.CardView rightCard;

    private ImageCardsBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull DynamicHeightImageView imageView,
                              @NonNull androidx.appcompat.widget.AppCompatImageView iconView, @NonNull androidx.cardview.widget.CardView leftCard,
                              @NonNull androidx.cardview.widget.CardView rightCard) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.iconView = iconView;
        this.leftCard = leftCard;
        this.rightCard = rightCard;
    }

    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ImageCardsBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root;
        // parent only supplies layout params because attachToRoot is false; with attachToParent
        // true it must be non-null for addView.
        root = inflater.inflate(LayoutIds.imageCards, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageCardsBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id kept for the error message.
        int id;
        missingId:
        {
            // The image uses ViewIds.cardImage, distinct from the dynamicImage id that the item
            // bindings use for their DynamicHeightImageView.
            id = ViewIds.cardImage;
            DynamicHeightImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView != null) {
                id = ViewIds.badgeIcon;
                androidx.appcompat.widget.AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
                if (iconView != null) {
                    id = ViewIds.firstCard;
                    androidx.cardview.widget.CardView leftCard = ViewBindings.findChildViewById(rootView, id);
                    if (leftCard != null) {
                        id = ViewIds.secondCard;
                        androidx.cardview.widget.CardView rightCard = ViewBindings.findChildViewById(rootView, id);
                        if (rightCard != null) {
                            // The root must be a ConstraintLayout; the cast is applied only after
                            // all four lookups succeed.
                            return new ImageCardsBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, imageView,
                                    iconView, leftCard, rightCard);
                        }
                    }
                }
            }
            // Reached only on a null lookup; if leftCard resolves but rightCard does not, id is
            // ViewIds.secondCard when the message is built.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
