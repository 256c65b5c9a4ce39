/*
 * Gives typed access to the views of the elastic layout, whose FrameLayout root holds a title, a
 * header image, a drag-dismiss layout, a content container, a progress bar and an overlay. Either
 * inflate overload builds the tree from LayoutIds.elastic_layout and passes it to bind. bind
 * resolves the six children in order and stops with an exception at the first one missing. Every
 * field is set once in the constructor and cannot change afterwards.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.garviria.widget.view.ElasticDragDismissLayout;

import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ElasticLayoutBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView title;

    @NonNull
    public final AppCompatImageView image;

    @NonNull
    public final ElasticDragDismissLayout dragLayout;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout overlay;

    private ElasticLayoutBinding(
            @NonNull FrameLayout rootView, @NonNull AppCompatTextView title,
            @NonNull AppCompatImageView image, @NonNull ElasticDragDismissLayout dragLayout,
            @NonNull FrameLayout container, @NonNull ProgressBar progressBar,
            @NonNull FrameLayout overlay
    ) {
        this.rootView = rootView;
        this.title = title;
        this.image = image;
        this.dragLayout = dragLayout;
        this.container = container;
        this.progressBar = progressBar;
        this.overlay = overlay;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ElasticLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Overload with no parent: the view is inflated detached, so root layout params from a
        // parent are not applied and the caller must add getRootView to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ElasticLayoutBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent
    ) {
        // Passes false so the inflater returns the layout root instead of the parent; any
        // attaching happens below.
        View root = inflater.inflate(LayoutIds.elastic_layout, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true. The single-argument overload
            // always passes false, so it never reaches this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ElasticLayoutBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out to report its id.
        int id;
        // Each lookup overwrites id before searching, so after a break id names the missing child.
        // For example, with no progress_bar, id equals ViewIds.progress_bar and the four views
        // already found are dropped.
        missingId:
        {
            id = ViewIds.title_text;
            // The cast runs before the null check, so a view under this id with another type
            // throws ClassCastException instead of the missing-view error.
            androidx.appcompat.widget.AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ViewIds.header_icon;
            AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.drag_dismiss_layout;
            ElasticDragDismissLayout dragLayout = (ElasticDragDismissLayout) ViewBindings.findChildViewById(rootView, id);
            if (dragLayout == null) {
                break missingId;
            }

            id = ViewIds.content_container;
            FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ViewIds.progress_bar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.overlay_container;
            FrameLayout overlay = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only after all six children have been found.
            return new ElasticLayoutBinding((FrameLayout) rootView, title, image, dragLayout, container, progressBar, overlay);
        }
        // getResourceName gives the package-qualified name of the id left by the failed lookup,
        // for use in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
