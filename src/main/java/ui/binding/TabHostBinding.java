/*
 * Binds the tab host layout, a ConstraintLayout root holding tabs, a ViewPager2 and a content
 * container. inflate builds the tree from LayoutIds.tab_host_layout and passes it to bind, which
 * finds the three children in order and throws on the first one missing. Nothing here connects the
 * tabs to the pager.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class TabHostBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final ViewPager2 pager;

    @NonNull
    public final FrameLayout container;

    private TabHostBinding(
            @NonNull ConstraintLayout rootView, @NonNull TabLayout tabs, @NonNull ViewPager2 pager,
            @NonNull FrameLayout container
    ) {
        this.rootView = rootView;
        this.tabs = tabs;
        this.pager = pager;
        this.container = container;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static TabHostBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates detached so the layout root is returned. When attachToParent is true, the root
        // is then added to parent, which must not be null.
        View root = inflater.inflate(LayoutIds.tab_host_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabHostBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out to report its id.
        int id;
        // id always names the child being looked up, so a break reports it. For example, a missing
        // tab_pager leaves id at ViewIds.tab_pager after tabs was found.
        missingId:
        {
            id = ViewIds.tabs;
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

            // The root cast runs only after all three children exist.
            return new TabHostBinding((ConstraintLayout) rootView, tabs, pager, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full resource name of the missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
