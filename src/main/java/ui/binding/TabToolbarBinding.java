/*
 * Binds the tab toolbar layout: a ConstraintLayout root holding tabs, a ViewPager2, a content
 * container, a menu button, three toolbar texts, an actions bar, a footer and three menu views.
 * inflate builds the tree from LayoutIds.tab_toolbar_layout and passes it to bind. bind looks up
 * the twelve children in order and throws on the first one missing. The last three ids come from
 * an R.id class rather than ViewIds, and those views are kept as plain View with no cast. The root
 * is reachable through both getRoot and getRootView.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class TabToolbarBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds the view found under ViewIds.tabs; the matching constructor parameter is named tabs.
     */
    @NonNull
    public final TabLayout contentStoreTabList;

    @NonNull
    public final ViewPager2 pager;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ImageButton menuButton;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final AppCompatTextView actionText;

    @NonNull
    public final LinearLayout actionsBar;

    @NonNull
    public final FrameLayout footer;

    /**
     * menuManage, menuCancel and menuArrowLeft are plain View fields, so any view type under their
     * ids is accepted.
     */
    @NonNull
    public final View menuManage;

    @NonNull
    public final View menuCancel;

    @NonNull
    public final View menuArrowLeft;

    /**
     * Parameter order matches the lookup order in bind; only bind calls it.
     */
    private TabToolbarBinding(
            @NonNull ConstraintLayout rootView, @NonNull TabLayout tabs, @NonNull ViewPager2 pager,
            @NonNull FrameLayout container, @NonNull ImageButton menuButton,
            @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText,
            @NonNull AppCompatTextView actionText, @NonNull LinearLayout actionsBar,
            @NonNull FrameLayout footer, @NonNull View menuManage, @NonNull View menuCancel,
            @NonNull View menuArrowLeft
    ) {
        this.rootView = rootView;
        this.contentStoreTabList = tabs;
        this.pager = pager;
        this.container = container;
        this.menuButton = menuButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionText = actionText;
        this.actionsBar = actionsBar;
        this.footer = footer;
        this.menuManage = menuManage;
        this.menuCancel = menuCancel;
        this.menuArrowLeft = menuArrowLeft;
    }

    /**
     * Returns the same root as getRootView; either one may be used.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static TabToolbarBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated detached so the layout root comes back; parent is used here only to resolve
        // layout params.
        View root = inflater.inflate(LayoutIds.tab_toolbar_layout, parent, false);
        if (attachToParent) {
            // Requires a non-null parent. If bind later throws, this root stays attached.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabToolbarBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out to report its id.
        int id;
        // id holds the child being sought, so a break names it. For example, if toolbar_subtitle
        // is missing, id is ViewIds.toolbar_subtitle and the five earlier views are discarded.
        missingId:
        {
            id = ViewIds.tabs;
            // A view with this id but a different type throws ClassCastException, not the
            // missing-view error.
            TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = ViewIds.tab_pager;
            ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = ViewIds.content_container;
            FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ViewIds.menu_button;
            ImageButton menuButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (menuButton == null) {
                break missingId;
            }

            id = ViewIds.toolbar_title;
            AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.toolbar_subtitle;
            AppCompatTextView subtitleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.toolbar_action;
            AppCompatTextView actionText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            id = ViewIds.actions_bar;
            LinearLayout actionsBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (actionsBar == null) {
                break missingId;
            }

            id = ViewIds.footer_container;
            FrameLayout footer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // This id and the next two are read from the R.id class instead of ViewIds; the lookup
            // and the break work the same way.
            id = com.garviria.renrenex.google_beta.R.id.menuManage;
            // No cast is applied, so this lookup only checks that some view below the root has the
            // id.
            View menuManage = ViewBindings.findChildViewById(rootView, id);
            if (menuManage == null) {
                break missingId;
            }

            id = com.garviria.renrenex.google_beta.R.id.menuCancel;
            View menuCancel = ViewBindings.findChildViewById(rootView, id);
            if (menuCancel == null) {
                break missingId;
            }

            id = com.garviria.renrenex.google_beta.R.id.menuArrowLeft;
            View menuArrowLeft = ViewBindings.findChildViewById(rootView, id);
            if (menuArrowLeft == null) {
                break missingId;
            }

            // The root cast to ConstraintLayout comes after all twelve children have been found.
            return new TabToolbarBinding((ConstraintLayout) rootView, tabs, pager, container, menuButton, titleText, subtitleText, actionText, actionsBar, footer, menuManage, menuCancel, menuArrowLeft);
        }
        // The name is looked up in the root's Resources, so the id must exist there for the
        // message to be built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
