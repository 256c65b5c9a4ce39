/*
 * Binds a grid item layout: a CBCTAButton, an ImageView, a card, five SquareImageView thumbnails,
 * a caption and a footer under a ConstraintLayout root. It looks up the same ids as
 * SquareGridBinding from thumbnailCard onward, and differs only in the first two views. bind is
 * the sole factory. It resolves the views in declaration order and either returns a binding with
 * all eleven views or throws a NullPointerException that names the first id it could not find. The
 * fields are final, so a binding never changes after bind returns it.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.SquareImageView;
import com.garviria.widget.view.cta.CBCTAButton;

import res.ViewIds;

/**
 * SquareGridItemBinding — ViewBinding cho layout SquareGridItem.
 */
public final class SquareGridItemBinding {

    /**
     * The view given to bind, cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Resolved from ViewIds.gridActionButton, and the first view checked in bind.
     */
    @NonNull
    public final CBCTAButton actionButton;
    /**
     * Resolved from ViewIds.gridItemImage, not the ViewIds.gridImage id that SquareGridBinding
     * uses.
     */
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final SquareImageView thumbnail1;
    @NonNull
    public final SquareImageView thumbnail2;
    @NonNull
    public final SquareImageView thumbnail3;
    @NonNull
    public final SquareImageView thumbnail4;
    @NonNull
    public final SquareImageView thumbnail5;
    @NonNull
    public final AppCompatTextView captionText;
    @NonNull
    public final ConstraintLayout footerLayout;

    /**
     * Private. bind passes only values that have passed a null check.
     */
    private SquareGridItemBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull CBCTAButton actionButton,
        @NonNull ImageView imageView,
        @NonNull CardView cardView,
        @NonNull SquareImageView thumbnail1,
        @NonNull SquareImageView thumbnail2,
        @NonNull SquareImageView thumbnail3,
        @NonNull SquareImageView thumbnail4,
        @NonNull SquareImageView thumbnail5,
        @NonNull AppCompatTextView captionText,
        @NonNull ConstraintLayout footerLayout
    ) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.imageView = imageView;
        this.cardView = cardView;
        this.thumbnail1 = thumbnail1;
        this.thumbnail2 = thumbnail2;
        this.thumbnail3 = thumbnail3;
        this.thumbnail4 = thumbnail4;
        this.thumbnail5 = thumbnail5;
        this.captionText = captionText;
        this.footerLayout = footerLayout;
    }

    @NonNull
    public static SquareGridItemBinding bind(@NonNull View view) {
        // Updated before each lookup, so after a failure it still identifies the view that was
        // missing.
        int id;
        id = ViewIds.gridActionButton;
        // If the view under this id is not a CBCTAButton, the cast throws ClassCastException
        // instead of reaching the missing-view path.
        CBCTAButton actionButton = (CBCTAButton) ViewBindings.findChildViewById(view, id);
        if (actionButton != null) {
            id = ViewIds.gridItemImage;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                // From here on the ids match SquareGridBinding's, so one layout that holds these
                // views satisfies both bindings past this point.
                id = ViewIds.thumbnailCard;
                CardView cardView = (CardView) ViewBindings.findChildViewById(view, id);
                if (cardView != null) {
                    // Each thumbnail is checked only after the previous one is found. If
                    // thumbnail1 is missing, id stays ViewIds.thumbnail1.
                    id = ViewIds.thumbnail1;
                    SquareImageView thumbnail1 = (SquareImageView) ViewBindings.findChildViewById(view, id);
                    if (thumbnail1 != null) {
                        id = ViewIds.thumbnail2;
                        SquareImageView thumbnail2 = (SquareImageView) ViewBindings.findChildViewById(view, id);
                        if (thumbnail2 != null) {
                            id = ViewIds.thumbnail3;
                            SquareImageView thumbnail3 = (SquareImageView) ViewBindings.findChildViewById(view, id);
                            if (thumbnail3 != null) {
                                id = ViewIds.thumbnail4;
                                SquareImageView thumbnail4 = (SquareImageView) ViewBindings.findChildViewById(view, id);
                                if (thumbnail4 != null) {
                                    id = ViewIds.thumbnail5;
                                    SquareImageView thumbnail5 = (SquareImageView) ViewBindings.findChildViewById(view, id);
                                    if (thumbnail5 != null) {
                                        id = ViewIds.captionText;
                                        AppCompatTextView captionText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                        if (captionText != null) {
                                            id = ViewIds.footerLayout;
                                            ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                            if (footerLayout != null) {
                                                // All ten children were found. Casting the root to
                                                // ConstraintLayout can still throw
                                                // ClassCastException.
                                                return new SquareGridItemBinding(
                                                    (ConstraintLayout) view,
                                                    actionButton,
                                                    imageView,
                                                    cardView,
                                                    thumbnail1,
                                                    thumbnail2,
                                                    thumbnail3,
                                                    thumbnail4,
                                                    thumbnail5,
                                                    captionText,
                                                    footerLayout
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if everything up to captionText resolves but the footer does not, id equals
        // ViewIds.footerLayout and that resource name ends the message.
        String resName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
