/*
 * Wraps the card list layout so callers reach its root and twelve child views through typed final
 * fields instead of repeated id lookups. inflate builds the view tree from
 * LayoutIds.card_list_layout and hands the root to bind. bind finds each child by id, casts it and
 * passes all of them to the private constructor; bind can also be called on its own for a tree
 * inflated elsewhere. A binding is only created when every child is present, so each field is
 * non-null for its lifetime, and a missing child makes bind throw instead. The root must be a
 * ConstraintLayout or the final cast fails.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.widget.view.cta.CBCTAShadowButton;

import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class CardListLayoutBinding {

    /**
     * Root of the inflated tree, kept private and exposed only through getRootView.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final Space spacer;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView title;

    @NonNull
    public final AppCompatImageView image;

    @NonNull
    public final CardView card;

    /**
     * Filled from the child whose id is ViewIds.title_text.
     */
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView subtitle;

    @NonNull
    public final CBCTAShadowButton primaryButton;

    @NonNull
    public final CBCTAShadowButton secondaryButton;

    @NonNull
    public final CBCTAShadowButton tertiaryButton;

    @NonNull
    public final ConstraintLayout footer;

    /**
     * Private, so the only way to get an instance is through bind, which has already checked that
     * every argument was found; the constructor only stores references and does no checking of its
     * own.
     */
    private CardListLayoutBinding(
            @NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout,
            @NonNull RecyclerView list, @NonNull Space spacer, @NonNull ImageView avatar,
            @NonNull AppCompatTextView title, @NonNull AppCompatImageView image,
            @NonNull CardView card, @NonNull AppCompatTextView subtitle,
            @NonNull CBCTAShadowButton primaryButton, @NonNull CBCTAShadowButton secondaryButton,
            @NonNull CBCTAShadowButton tertiaryButton, @NonNull ConstraintLayout footer
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.list = list;
        this.spacer = spacer;
        this.avatar = avatar;
        this.title = title;
        this.image = image;
        this.card = card;
        this.subtitle = subtitle;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.footer = footer;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static CardListLayoutBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates with attachToParent false even when the caller asked to attach, so the call
        // returns the layout's own root rather than the parent; passing parent still lets the
        // root's layout params be resolved against it.
        View root = inflater.inflate(LayoutIds.card_list_layout, parent, false);
        if (attachToParent) {
            // Attaching is done by hand after inflation, so parent must be non-null whenever
            // attachToParent is true, or this call throws.
            parent.addView(root);
        }
        // Binding runs after any attach, so a failed lookup still leaves the new root attached to
        // parent.
        return bind(root);
    }

    @NonNull
    public static CardListLayoutBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out to report its id.
        int id;
        // id is shared by all lookups and is reassigned just before each one, so when a break
        // fires it holds the id that was not found. For example, if card_list is absent, the block
        // exits with id equal to ViewIds.card_list, and the contentLayout already found is
        // discarded.
        missingId:
        {
            id = ViewIds.content_layout;
            // findChildViewById searches beneath the root, not the root itself. The cast is
            // unchecked, so a child with the right id but a different class throws
            // ClassCastException rather than the missing-view error.
            ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.card_list;
            RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ViewIds.spacer;
            Space spacer = (Space) ViewBindings.findChildViewById(rootView, id);
            if (spacer == null) {
                break missingId;
            }

            id = ViewIds.avatar;
            ImageView avatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = ViewIds.card_title;
            AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ViewIds.card_image;
            AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.card;
            CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = ViewIds.title_text;
            AppCompatTextView subtitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = ViewIds.primary_button;
            CBCTAShadowButton primaryButton = (CBCTAShadowButton) ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ViewIds.secondary_button;
            CBCTAShadowButton secondaryButton = (CBCTAShadowButton) ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ViewIds.tertiary_button;
            CBCTAShadowButton tertiaryButton = (CBCTAShadowButton) ViewBindings.findChildViewById(rootView, id);
            if (tertiaryButton == null) {
                break missingId;
            }

            id = ViewIds.footer_layout;
            ConstraintLayout footer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeed. The root is cast here, so a root that
            // is not a ConstraintLayout fails at this point even though every child was found.
            return new CardListLayoutBinding((ConstraintLayout) rootView, contentLayout, list, spacer, avatar, title, image, card, subtitle, primaryButton, secondaryButton, tertiaryButton, footer);
        }
        // Turns the numeric id into its full resource name for the message; this needs the id to
        // exist in the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing child is reported by throwing rather than by returning null, so callers never
        // receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
