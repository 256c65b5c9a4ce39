/*
 * Binds a tabbed pager layout: header image, title and icon, a TabLayout, a ViewPager2, a
 * CBCTAButton, a content layout, a progress bar, a container, an input field and a close icon, all
 * under a ConstraintLayout root. inflate builds the tree from LayoutIds.tabbedPager, attaches it
 * to a parent if asked, and hands the root to bind. bind looks up each child by id in declaration
 * order and throws a NullPointerException naming the first id it cannot resolve. Several ids are
 * shared with FormScreenBinding.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.garviria.widget.view.cta.CBCTAButton;
import com.google.android.material.tabs.TabLayout;

import res.LayoutIds;
import res.ViewIds;

/**
 * TabbedPagerBinding — ViewBinding cho layout TabbedPager.
 */
public final class TabbedPagerBinding {

    /**
     * The root checked by the cast in bind and exposed through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageView;
    @NonNull
    public final AppCompatTextView titleView;
    /**
     * Resolved from ViewIds.iconView, the same id FormScreenBinding uses for its rightIcon.
     */
    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager2 viewPager;
    @NonNull
    public final CBCTAButton actionButton;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final FrameLayout containerLayout;
    @NonNull
    public final AppCompatEditText inputField;
    /**
     * Resolved from ViewIds.clearIcon, so a failure here is reported under that id rather than
     * under a close-icon name.
     */
    @NonNull
    public final AppCompatImageView closeIcon;

    /**
     * Private, so only bind creates instances, and only with all eleven children found.
     */
    private TabbedPagerBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull AppCompatImageView imageView,
        @NonNull AppCompatTextView titleView,
        @NonNull AppCompatImageView iconView,
        @NonNull TabLayout tabLayout,
        @NonNull ViewPager2 viewPager,
        @NonNull CBCTAButton actionButton,
        @NonNull ConstraintLayout contentLayout,
        @NonNull ProgressBar progressBar,
        @NonNull FrameLayout containerLayout,
        @NonNull AppCompatEditText inputField,
        @NonNull AppCompatImageView closeIcon
    ) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.titleView = titleView;
        this.iconView = iconView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.actionButton = actionButton;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.containerLayout = containerLayout;
        this.inputField = inputField;
        this.closeIcon = closeIcon;
    }

    @NonNull
    public static TabbedPagerBinding bind(@NonNull View view) {
        // Always holds the id of the last lookup attempted, which the failure path reads.
        int id;
        id = ViewIds.pagerImageView;
        AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = ViewIds.pagerTitleView;
            AppCompatTextView titleView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (titleView != null) {
                id = ViewIds.iconView;
                AppCompatImageView iconView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                if (iconView != null) {
                    id = ViewIds.tabLayout;
                    // The cast requires a TabLayout, a ViewPager2 and a CBCTAButton at these ids.
                    // A different widget type throws ClassCastException instead of the
                    // missing-view error.
                    TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(view, id);
                    if (tabLayout != null) {
                        id = ViewIds.viewPager;
                        ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(view, id);
                        if (viewPager != null) {
                            id = ViewIds.pagerActionButton;
                            CBCTAButton actionButton = (CBCTAButton) ViewBindings.findChildViewById(view, id);
                            if (actionButton != null) {
                                id = ViewIds.contentLayout;
                                ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                if (contentLayout != null) {
                                    id = ViewIds.pagerProgressBar;
                                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                    if (progressBar != null) {
                                        // containerLayout, inputField and clearIcon match the ids
                                        // FormScreenBinding resolves for its footerLayout,
                                        // inputField and clearIcon.
                                        id = ViewIds.containerLayout;
                                        FrameLayout containerLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                        if (containerLayout != null) {
                                            id = ViewIds.inputField;
                                            AppCompatEditText inputField = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
                                            if (inputField != null) {
                                                id = ViewIds.clearIcon;
                                                AppCompatImageView closeIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                                if (closeIcon != null) {
                                                    // The root cast throws ClassCastException if view is
                                                    // not a ConstraintLayout, even when all children
                                                    // were found.
                                                    return new TabbedPagerBinding(
                                                        (ConstraintLayout) view,
                                                        imageView,
                                                        titleView,
                                                        iconView,
                                                        tabLayout,
                                                        viewPager,
                                                        actionButton,
                                                        contentLayout,
                                                        progressBar,
                                                        containerLayout,
                                                        inputField,
                                                        closeIcon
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
        }
        // For example, if the pager image, title and icon resolve but the TabLayout does not, id
        // equals ViewIds.tabLayout and the message names its resource.
        String resName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @NonNull
    public static TabbedPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and no attaching, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabbedPagerBinding inflate(
        @NonNull LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot stays false so that the returned view is the layout root for bind, not the
        // parent.
        View root = inflater.inflate(LayoutIds.tabbedPager, parent, false);
        // A true attachToParent with a null parent makes addView throw NullPointerException.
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
