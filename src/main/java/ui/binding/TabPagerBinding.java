/*
 * Binds the tab pager layout, a FrameLayout root with a title, a tab strip, a header icon, a
 * drag-dismiss layout, a container and a ViewPager. Either inflate overload builds the tree from
 * LayoutIds.tab_pager_layout and sends it to bind. bind looks up the six children in order and
 * throws at the first one missing. The pager is the older ViewPager type, while TabHostBinding
 * binds a ViewPager2.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.garviria.widget.view.ElasticDragDismissLayout;
import com.google.android.material.tabs.TabLayout;

import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class TabPagerBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatTextView title;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final ElasticDragDismissLayout dragLayout;

    /**
     * Filled from ViewIds.overlay_container, the same id that ElasticLayoutBinding uses for its
     * overlay field.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ViewPager pager;

    private TabPagerBinding(
            @NonNull FrameLayout rootView, @NonNull AppCompatTextView title,
            @NonNull TabLayout tabs, @NonNull AppCompatImageView icon,
            @NonNull ElasticDragDismissLayout dragLayout, @NonNull FrameLayout container,
            @NonNull ViewPager pager
    ) {
        this.rootView = rootView;
        this.title = title;
        this.tabs = tabs;
        this.icon = icon;
        this.dragLayout = dragLayout;
        this.container = container;
        this.pager = pager;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static TabPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the caller must add getRootView to a container
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabPagerBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false keeps the returned view the layout root. Attaching, if asked for, happens
        // next and needs a non-null parent.
        View root = inflater.inflate(LayoutIds.tab_pager_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabPagerBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out to report its id.
        int id;
        // id is set before each lookup so that a break reports the right child. For example,
        // without view_pager, id stays ViewIds.view_pager and the five views already found are
        // dropped.
        missingId:
        {
            id = ViewIds.title_text;
            AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Uses ViewIds.tab_layout, whereas TabHostBinding and TabToolbarBinding look up their
            // tabs under ViewIds.tabs.
            id = ViewIds.tab_layout;
            TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = ViewIds.header_icon;
            AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.drag_dismiss_layout;
            ElasticDragDismissLayout dragLayout = (ElasticDragDismissLayout) ViewBindings.findChildViewById(rootView, id);
            if (dragLayout == null) {
                break missingId;
            }

            id = ViewIds.overlay_container;
            FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ViewIds.view_pager;
            ViewPager pager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only when all six lookups succeed.
            return new TabPagerBinding((FrameLayout) rootView, title, tabs, icon, dragLayout, container, pager);
        }
        // Resolves the id left by the failed lookup into its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
