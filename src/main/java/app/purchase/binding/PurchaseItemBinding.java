/*
 * Wraps one inflated purchase-item layout so callers reach its child views through typed fields
 * instead of repeated id lookups. Either inflate method inflates the layout and hands the
 * resulting view to bind. bind resolves each required child id in a fixed order, stops at the
 * first one that is missing, and then builds the holder through the private constructor. The
 * fields are final, so one instance stays tied to the view tree it was bound to. The root
 * ConstraintLayout also fills contentLayout, so both names reach the same object.
 */
package app.purchase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.garviria.renrenex.purchase.PurchaseIds;
import com.garviria.renrenex.purchase.PurchaseLayouts;

/**
 * View binding for the purchase item layout.
 */
public final class PurchaseItemBinding {

    /**
     * Kept private and exposed only through getRoot; bind fills it with the view it was given,
     * cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout root;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final AppCompatTextView priceText;
    @NonNull
    public final AppCompatTextView originalPriceText;
    @NonNull
    public final AppCompatTextView discountText;
    @NonNull
    public final AppCompatTextView badgeText;
    /**
     * Holds the view found under PurchaseIds.itemDetail; the constructor receives it as detailText
     * and stores it under this name.
     */
    @NonNull
    public final AppCompatTextView cancellationInstruction;
    @NonNull
    public final AppCompatImageView iconImage;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final CardView cardView;
    /**
     * bind passes the same rootView here as for root, so this field and getRoot() return one
     * object rather than a nested layout.
     */
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final AppCompatTextView captionText;
    @NonNull
    public final View dividerView;
    @NonNull
    public final View separatorView;
    @NonNull
    public final AppCompatTextView labelText;
    @NonNull
    public final AppCompatTextView valueText;
    @NonNull
    public final AppCompatImageView arrowImage;
    @NonNull
    public final View bottomView;

    /**
     * Private, so bind is the only way to build an instance; it does no checks of its own and
     * relies on bind having already rejected every missing view. The argument order must match the
     * call in bind, because many neighbouring parameters share a type and a swap would still
     * compile.
     */
    private PurchaseItemBinding(
        @NonNull ConstraintLayout root,
        @NonNull AppCompatTextView titleText,
        @NonNull AppCompatTextView subtitleText,
        @NonNull AppCompatTextView priceText,
        @NonNull AppCompatTextView originalPriceText,
        @NonNull AppCompatTextView discountText,
        @NonNull AppCompatTextView badgeText,
        @NonNull AppCompatTextView detailText,
        @NonNull AppCompatImageView iconImage,
        @NonNull LottieAnimationView animationView,
        @NonNull CardView cardView,
        @NonNull ConstraintLayout contentLayout,
        @NonNull AppCompatTextView captionText,
        @NonNull View dividerView,
        @NonNull View separatorView,
        @NonNull AppCompatTextView labelText,
        @NonNull AppCompatTextView valueText,
        @NonNull AppCompatImageView arrowImage,
        @NonNull View bottomView
    ) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
        this.originalPriceText = originalPriceText;
        this.discountText = discountText;
        this.badgeText = badgeText;
        this.cancellationInstruction = detailText;
        this.iconImage = iconImage;
        this.animationView = animationView;
        this.cardView = cardView;
        this.contentLayout = contentLayout;
        this.captionText = captionText;
        this.dividerView = dividerView;
        this.separatorView = separatorView;
        this.labelText = labelText;
        this.valueText = valueText;
        this.arrowImage = arrowImage;
        this.bottomView = bottomView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PurchaseItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root gets no layout params from a container and stays
        // detached until the caller adds getRoot() somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PurchaseItemBinding inflate(
        @NonNull LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot is always false here. A non-null parent still lets LayoutInflater build the
        // root's layout params from it. Attaching is done by hand below, so bind always receives
        // the layout's own root and never the parent.
        View view = inflater.inflate(PurchaseLayouts.purchaseItem, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PurchaseItemBinding bind(@NonNull View view) {
        // One id variable is reused for every lookup, so the message built on failure names the
        // resource of the id that was just missed.
        int id = PurchaseIds.itemTitle;
        // Every lookup follows this pattern: a null result throws NullPointerException whose text
        // is "Missing required view with ID: " plus the full resource name, and no later id is
        // checked. For example, if itemPrice is absent, the title and subtitle are found, the
        // price lookup returns null, and bind throws before reaching itemOriginalPrice.
        AppCompatTextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemSubtitle;
        AppCompatTextView subtitleText = ViewBindings.findChildViewById(view, id);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemPrice;
        AppCompatTextView priceText = ViewBindings.findChildViewById(view, id);
        if (priceText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemOriginalPrice;
        AppCompatTextView originalPriceText = ViewBindings.findChildViewById(view, id);
        if (originalPriceText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemDiscount;
        AppCompatTextView discountText = ViewBindings.findChildViewById(view, id);
        if (discountText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemBadge;
        AppCompatTextView badgeText = ViewBindings.findChildViewById(view, id);
        if (badgeText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemDetail;
        AppCompatTextView detailText = ViewBindings.findChildViewById(view, id);
        if (detailText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemIcon;
        AppCompatImageView iconImage = ViewBindings.findChildViewById(view, id);
        if (iconImage == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemAnimation;
        // findChildViewById is generic, so the assignment casts its result; a view with this id
        // but of another class fails with ClassCastException instead of the missing-view message.
        LottieAnimationView animationView = ViewBindings.findChildViewById(view, id);
        if (animationView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemCard;
        CardView cardView = ViewBindings.findChildViewById(view, id);
        if (cardView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        // The cast runs only after the first ten lookups, so a layout missing one of those ids
        // reports that first. A root that is not a ConstraintLayout throws ClassCastException
        // here.
        ConstraintLayout rootView = (ConstraintLayout) view;

        id = PurchaseIds.itemCaption;
        AppCompatTextView captionText = ViewBindings.findChildViewById(view, id);
        if (captionText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemDivider;
        View dividerView = ViewBindings.findChildViewById(view, id);
        if (dividerView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemSeparator;
        View separatorView = ViewBindings.findChildViewById(view, id);
        if (separatorView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemLabel;
        AppCompatTextView labelText = ViewBindings.findChildViewById(view, id);
        if (labelText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemValue;
        AppCompatTextView valueText = ViewBindings.findChildViewById(view, id);
        if (valueText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemArrow;
        AppCompatImageView arrowImage = ViewBindings.findChildViewById(view, id);
        if (arrowImage == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        id = PurchaseIds.itemBottom;
        View bottomView = ViewBindings.findChildViewById(view, id);
        if (bottomView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }

        // Reached only when all seventeen lookups have succeeded, so every field of the returned
        // binding holds a real view.
        return new PurchaseItemBinding(
            rootView,
            titleText,
            subtitleText,
            priceText,
            originalPriceText,
            discountText,
            badgeText,
            detailText,
            iconImage,
            animationView,
            cardView,
            rootView,
            captionText,
            dividerView,
            separatorView,
            labelText,
            valueText,
            arrowImage,
            bottomView
        );
    }
}
