/*
 * Binds the guided list layout: a ConstraintLayout root with an icon, two guidelines, a heading, a
 * panel, a label, a caption and two RecyclerViews. inflate builds the tree from
 * LayoutIds.guided_list_layout and hands it to bind. bind looks up nine children by id in order
 * and stops with an exception at the first one missing. The root is stored twice, as the private
 * rootView and as the public header field, so both refer to the same object. With no root accessor
 * here, header is how callers reach the root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class GuidedListBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView icon;

    /**
     * startGuide and endGuide are ConstraintLayout Guidelines, which are not drawn; they serve as
     * anchors that other children are positioned against.
     */
    @NonNull
    public final Guideline startGuide;

    @NonNull
    public final Guideline endGuide;

    /**
     * Same object as rootView, not a separate child; it is the only public way to reach the root.
     */
    @NonNull
    public final ConstraintLayout header;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView heading;

    @NonNull
    public final ConstraintLayout panel;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView label;

    @NonNull
    public final RecyclerView firstList;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView caption;

    @NonNull
    public final RecyclerView secondList;

    /**
     * Private; instances come only from bind, which passes the root as both rootView and header.
     */
    private GuidedListBinding(
            @NonNull ConstraintLayout rootView, @NonNull AppCompatImageView icon,
            @NonNull Guideline startGuide, @NonNull Guideline endGuide,
            @NonNull ConstraintLayout header, @NonNull AppCompatTextView heading,
            @NonNull ConstraintLayout panel, @NonNull AppCompatTextView label,
            @NonNull RecyclerView firstList, @NonNull AppCompatTextView caption,
            @NonNull RecyclerView secondList
    ) {
        this.rootView = rootView;
        this.icon = icon;
        this.startGuide = startGuide;
        this.endGuide = endGuide;
        this.header = header;
        this.heading = heading;
        this.panel = panel;
        this.label = label;
        this.firstList = firstList;
        this.caption = caption;
        this.secondList = secondList;
    }

    @NonNull
    public static GuidedListBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated detached so the returned view is the layout root; parent is still used to
        // resolve its layout params.
        View root = inflater.inflate(LayoutIds.guided_list_layout, parent, false);
        if (attachToParent) {
            // parent must be non-null here. If bind then throws, the new root stays attached.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidedListBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out to report its id.
        int id;
        // id tracks the child currently being sought, and after a break it still holds that id.
        // For example, it is ViewIds.panel when the panel is absent but the icon, guidelines and
        // heading were found.
        missingId:
        {
            id = ViewIds.icon;
            AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.start_guide;
            Guideline startGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (startGuide == null) {
                break missingId;
            }

            id = ViewIds.end_guide;
            Guideline endGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (endGuide == null) {
                break missingId;
            }

            // The root view itself serves as the header.
            ConstraintLayout header = (ConstraintLayout) rootView;

            // The header cast just above runs before this lookup, so a root that is not a
            // ConstraintLayout throws ClassCastException before the remaining six children are
            // checked.
            id = ViewIds.heading_text;
            AppCompatTextView heading = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (heading == null) {
                break missingId;
            }

            id = ViewIds.panel;
            ConstraintLayout panel = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }

            id = ViewIds.label_text;
            AppCompatTextView label = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = ViewIds.first_list;
            RecyclerView firstList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (firstList == null) {
                break missingId;
            }

            id = ViewIds.section_caption;
            AppCompatTextView caption = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            id = ViewIds.second_list;
            RecyclerView secondList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (secondList == null) {
                break missingId;
            }

            // This cast repeats the one made for header, so both fields hold the same
            // ConstraintLayout.
            return new GuidedListBinding((ConstraintLayout) rootView, icon, startGuide, endGuide,
                    header, heading, panel, label, firstList, caption, secondList);
        }
        // Reached only through a break; the name is resolved from the root's resources for the id
        // left in id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
