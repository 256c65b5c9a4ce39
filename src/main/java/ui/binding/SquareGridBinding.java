/*
 * Binds a grid layout whose root is a ConstraintLayout: a content layout, an ImageView, a card,
 * five SquareImageView thumbnails, a caption and a footer layout. bind is the only entry point, so
 * callers must inflate the layout themselves and pass its root. bind checks the ids in the order
 * the fields are declared and stops at the first view it cannot find, throwing a
 * NullPointerException that names that id. Once built, a binding is immutable and every field is
 * non-null.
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

import res.ViewIds;

/**
 * SquareGridBinding — ViewBinding cho layout SquareGrid.
 */
public final class SquareGridBinding {

    // ROOT VIEW
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Resolved from ViewIds.gridContentLayout, and distinct from the root even though both are
     * ConstraintLayouts.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Typed as the platform ImageView, so any ImageView subclass in the layout satisfies the cast
     * in bind.
     */
    @NonNull
    public final android.widget.ImageView imageView;

    /**
     * Resolved from ViewIds.thumbnailCard. SquareGridItemBinding looks up the same id for its own
     * cardView.
     */
    @NonNull
    public final CardView cardView;

    // 5 THUMBNAIL LIÊN TIẾP
    @NonNull
    public final SquareImageView thumbnail1;
    /**
     * thumbnail1 through thumbnail5 are separate fields, each resolved from its own
     * ViewIds.thumbnailN id in ascending order.
     */
    @NonNull
    public final SquareImageView thumbnail2;
    @NonNull
    public final SquareImageView thumbnail3;
    @NonNull
    public final SquareImageView thumbnail4;
    @NonNull
    public final SquareImageView thumbnail5;

    // TEXT CAPTION
    @NonNull
    public final AppCompatTextView captionText;

    // FOOTER
    @NonNull
    public final ConstraintLayout footerLayout;

    /**
     * Private. Every argument comes from a lookup in bind that has already passed its null check.
     */
    private SquareGridBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout contentLayout,
        @NonNull android.widget.ImageView imageView,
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
        this.contentLayout = contentLayout;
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

    /**
     * Tạo binding từ layout đã có (root view được truyền vào).
     */
    @NonNull
    public static SquareGridBinding bind(@NonNull View view) {
        // Carries the id of the current lookup to the failure path, so the exception names the
        // view that was missing.
        int id;

        // The first lookup. If it fails, none of the later ids are looked up at all.
        id = ViewIds.gridContentLayout;
        ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
        if (contentLayout != null) {
            id = ViewIds.gridImage;
            // The result is cast to the imported ImageView, which is the same type as the fully
            // qualified declaration.
            android.widget.ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = ViewIds.thumbnailCard;
                CardView cardView = (CardView) ViewBindings.findChildViewById(view, id);
                if (cardView != null) {

                    // The five thumbnail checks run in order 1 to 5. If thumbnail3 is absent, id
                    // holds ViewIds.thumbnail3, and thumbnail4 and thumbnail5 are never looked up.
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
                                                // Reached only when all ten children are non-null.
                                                // The root cast throws ClassCastException if view is
                                                // not a ConstraintLayout.
                                                return new SquareGridBinding(
                                                    (ConstraintLayout) view,
                                                    contentLayout,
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

        // Trường hợp nào đó không tìm thấy view → ném NPE
        String resName = view.getResources().getResourceName(id);
        // The message is built from getResourceName(id). For example, a missing caption yields the
        // resource name of ViewIds.captionText.
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
