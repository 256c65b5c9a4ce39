/*
 * Turns an inflated form screen layout into one object holding its root ConstraintLayout and
 * thirteen required children: images, frames, a progress bar, an input field, texts and a button
 * row. inflate builds the tree from LayoutIds.formScreen, optionally adds it to a parent, and then
 * calls bind. bind resolves the children one by one in declaration order, and the first one it
 * cannot find ends the search with a NullPointerException that names that id. All fields are final
 * and set once, so a returned binding always has every view present.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import res.LayoutIds;
import res.ViewIds;

/**
 * FormScreenBinding — ViewBinding cho layout FormScreen.
 */
public final class FormScreenBinding {

    /**
     * The view passed to bind, cast to ConstraintLayout, and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageView;
    @NonNull
    public final FrameLayout headerLayout;
    @NonNull
    public final AppCompatImageView leftIcon;
    @NonNull
    public final AppCompatImageView rightIcon;
    @NonNull
    public final FrameLayout middleLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final AppCompatImageView actionIcon;
    @NonNull
    public final FrameLayout footerLayout;
    @NonNull
    public final AppCompatEditText inputField;
    @NonNull
    public final AppCompatImageView clearIcon;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final LinearLayout buttonRow;

    private FormScreenBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull AppCompatImageView imageView,
        @NonNull FrameLayout headerLayout,
        @NonNull AppCompatImageView leftIcon,
        @NonNull AppCompatImageView rightIcon,
        @NonNull FrameLayout middleLayout,
        @NonNull ProgressBar progressBar,
        @NonNull AppCompatImageView actionIcon,
        @NonNull FrameLayout footerLayout,
        @NonNull AppCompatEditText inputField,
        @NonNull AppCompatImageView clearIcon,
        @NonNull AppCompatTextView titleText,
        @NonNull AppCompatTextView subtitleText,
        @NonNull LinearLayout buttonRow
    ) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.headerLayout = headerLayout;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.middleLayout = middleLayout;
        this.progressBar = progressBar;
        this.actionIcon = actionIcon;
        this.footerLayout = footerLayout;
        this.inputField = inputField;
        this.clearIcon = clearIcon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.buttonRow = buttonRow;
    }

    @NonNull
    public static FormScreenBinding bind(@NonNull View view) {
        // Holds the id of the lookup in progress. Because of this, the failure path after the
        // nested checks knows which view was missing without extra flags.
        int id;
        id = ViewIds.formImageView;
        // The lookup searches below view. The cast fails with ClassCastException if the layout
        // declares a different widget type under this id.
        AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = ViewIds.headerLayout;
            FrameLayout headerLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (headerLayout != null) {
                id = ViewIds.leftIcon;
                AppCompatImageView leftIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                if (leftIcon != null) {
                    // rightIcon is resolved from ViewIds.iconView, so a missing rightIcon is
                    // reported under that id's resource name.
                    id = ViewIds.iconView;
                    AppCompatImageView rightIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                    if (rightIcon != null) {
                        id = ViewIds.middleLayout;
                        FrameLayout middleLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                        if (middleLayout != null) {
                            id = ViewIds.formProgressBar;
                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                            if (progressBar != null) {
                                id = ViewIds.actionIcon;
                                AppCompatImageView actionIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                if (actionIcon != null) {
                                    // footerLayout is resolved from ViewIds.containerLayout.
                                    // TabbedPagerBinding resolves its containerLayout field from
                                    // the same id.
                                    id = ViewIds.containerLayout;
                                    FrameLayout footerLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                    if (footerLayout != null) {
                                        id = ViewIds.inputField;
                                        // inputField and clearIcon use ViewIds.inputField and
                                        // ViewIds.clearIcon, the same ids TabbedPagerBinding looks
                                        // up.
                                        AppCompatEditText inputField = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
                                        if (inputField != null) {
                                            id = ViewIds.clearIcon;
                                            AppCompatImageView clearIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                            if (clearIcon != null) {
                                                id = ViewIds.formTitleText;
                                                AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                if (titleText != null) {
                                                    id = ViewIds.formSubtitleText;
                                                    AppCompatTextView subtitleText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                    if (subtitleText != null) {
                                                        id = ViewIds.buttonRow;
                                                        LinearLayout buttonRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                        if (buttonRow != null) {
                                                            // Casting view to ConstraintLayout throws
                                                            // ClassCastException if the bound root is any other
                                                            // type, even when all thirteen children were found.
                                                            return new FormScreenBinding(
                                                                (ConstraintLayout) view,
                                                                imageView,
                                                                headerLayout,
                                                                leftIcon,
                                                                rightIcon,
                                                                middleLayout,
                                                                progressBar,
                                                                actionIcon,
                                                                footerLayout,
                                                                inputField,
                                                                clearIcon,
                                                                titleText,
                                                                subtitleText,
                                                                buttonRow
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
            }
        }
        // For example, if the first six views resolve but actionIcon does not, id equals
        // ViewIds.actionIcon here. getResourceName turns it into the full resource name for the
        // message, and it throws Resources.NotFoundException if the id has no resource.
        String resName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @NonNull
    public static FormScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form: no parent, so the inflated root gets no parent layout params and is
        // left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FormScreenBinding inflate(
        @NonNull LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot is false so that inflate returns the layout root rather than parent. That
        // return value is what bind casts to ConstraintLayout.
        View root = inflater.inflate(LayoutIds.formScreen, parent, false);
        // A true flag with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root that bind verified as a ConstraintLayout.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
