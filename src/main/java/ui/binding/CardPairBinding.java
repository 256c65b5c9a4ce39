/*
 * Gives typed access to four children of a view the caller has already inflated, whose root must
 * be a ConstraintLayout. bind is the only way to build an instance: it checks the ids cardView,
 * thumbImage, badgeIcon and firstCard in that order and stops at the first one absent. It then
 * throws with that id's resource name; when all four are present it passes them with the cast root
 * to the private constructor.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import res.ViewIds;

public final class CardPairBinding {
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final androidx.cardview.widget.CardView cardView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView imageView;

    /**
     * Holds the view found under ViewIds.badgeIcon, the same id ImageCardsBinding stores as
     * iconView.
     */
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView secondImageView;

    /**
     * Taken from ViewIds.firstCard, which ImageCardsBinding stores as leftCard.
     */
    @NonNull
    public final androidx.cardview.widget.CardView thumbnailCard;

    private CardPairBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull androidx.cardview.widget.CardView cardView,
                            @NonNull androidx.appcompat.widget.AppCompatImageView imageView, @NonNull androidx.appcompat.widget.AppCompatImageView secondImageView,
                            @NonNull androidx.cardview.widget.CardView thumbnailCard) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.imageView = imageView;
        this.secondImageView = secondImageView;
        this.thumbnailCard = thumbnailCard;
    }

    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static CardPairBinding bind(@NonNull View rootView) {
        // A missing view leaves the block with its id kept for the error message.
        int id;
        missingId:
        {
            id = ViewIds.cardView;
            androidx.cardview.widget.CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView != null) {
                id = ViewIds.thumbImage;
                androidx.appcompat.widget.AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
                if (imageView != null) {
                    id = ViewIds.badgeIcon;
                    androidx.appcompat.widget.AppCompatImageView secondImageView = ViewBindings.findChildViewById(rootView, id);
                    if (secondImageView != null) {
                        id = ViewIds.firstCard;
                        androidx.cardview.widget.CardView thumbnailCard = ViewBindings.findChildViewById(rootView, id);
                        if (thumbnailCard != null) {
                            return new CardPairBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, cardView,
                                    imageView, secondImageView, thumbnailCard);
                        }
                    }
                }
            }
            // Reached only after some lookup returned null, with id still holding that lookup's
            // id. For example, when cardView and thumbImage resolve but badgeIcon does not, id
            // equals ViewIds.badgeIcon and the later firstCard check never runs.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
