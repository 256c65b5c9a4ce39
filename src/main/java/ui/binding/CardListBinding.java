/*
 * Binds the card list layout's root ConstraintLayout and four required children to typed final
 * fields: a title, a card, a subtitle and a RecyclerView. inflate builds the view tree from
 * LayoutIds.cardList and passes its root to bind. bind looks up each child by id in a fixed order
 * and either returns a complete binding or throws, naming the first id it could not resolve.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import res.LayoutIds;
import res.ViewIds;

/**
 * CardListBinding — ViewBinding cho layout CardList.
 */
public final class CardListBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private CardListBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull AppCompatTextView titleText,
        @NonNull CardView cardView,
        @NonNull AppCompatTextView subtitleText,
        @NonNull RecyclerView recyclerView
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.cardView = cardView;
        this.subtitleText = subtitleText;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static CardListBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so when a lookup fails it still holds that view's
        // id for the error message at the end.
        int id;
        id = ViewIds.cardListTitle;
        // The cast throws ClassCastException if the view under this id is not an
        // AppCompatTextView, while a null result skips straight to the throw.
        AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
        if (titleText != null) {
            id = ViewIds.cardView;
            CardView cardView = (CardView) ViewBindings.findChildViewById(view, id);
            if (cardView != null) {
                id = ViewIds.cardListSubtitle;
                AppCompatTextView subtitleText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                if (subtitleText != null) {
                    id = ViewIds.cardListRecycler;
                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                    if (recyclerView != null) {
                        return new CardListBinding(
                            (ConstraintLayout) view,
                            titleText,
                            cardView,
                            subtitleText,
                            recyclerView
                        );
                    }
                }
            }
        }
        // Reached only after a null lookup. For example, if the title and card are found but the
        // subtitle is not, id is ViewIds.cardListSubtitle and the message names that resource.
        String resName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @NonNull
    public static CardListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardListBinding inflate(
        @NonNull LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // Always inflates with attachToRoot false, so root is the layout's own root and not the
        // parent. Attaching is done by hand below.
        View root = inflater.inflate(LayoutIds.cardList, parent, false);
        // If attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
