/*
 * Binds an overlay view tree that the caller has already inflated; unlike the other bindings here
 * it has no inflate method, so bind is the only entry point. bind finds a close icon, a frame,
 * left and right icons and a caption under the root, in that order, and throws on the first one
 * missing. The root is cast to ConstraintLayout and stored, but no accessor returns it, so callers
 * keep their own reference to the view they passed in.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class OverlayBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView closeIcon;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final AppCompatImageView rightIcon;

    @NonNull
    public final AppCompatTextView caption;

    /**
     * Takes the five children in the order bind finds them; only bind calls it.
     */
    private OverlayBinding(
            @NonNull ConstraintLayout rootView, @NonNull AppCompatImageView closeIcon,
            @NonNull FrameLayout frame, @NonNull AppCompatImageView leftIcon,
            @NonNull AppCompatImageView rightIcon, @NonNull AppCompatTextView caption
    ) {
        this.rootView = rootView;
        this.closeIcon = closeIcon;
        this.frame = frame;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.caption = caption;
    }

    @NonNull
    public static OverlayBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out to report its id.
        int id;
        // id is rewritten before every lookup, so a break leaves it at the missing child's id. For
        // example, it is ViewIds.left_icon when the close icon and frame exist but the left icon
        // does not.
        missingId:
        {
            id = ViewIds.close_icon;
            // The search covers only views below the root. A view with this id but another type
            // throws ClassCastException instead of the missing-view error.
            AppCompatImageView closeIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = ViewIds.frame;
            FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = ViewIds.left_icon;
            AppCompatImageView leftIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = ViewIds.right_icon;
            AppCompatImageView rightIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = ViewIds.caption_text;
            AppCompatTextView caption = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            // The root cast comes last, after all five children have been found.
            return new OverlayBinding((ConstraintLayout) rootView, closeIcon, frame, leftIcon,
                    rightIcon, caption);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Callers get an exception, never a binding with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
