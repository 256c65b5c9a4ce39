/*
 * Binds a call-to-action layout. bind looks up the title, thumbnail, overlay, CTA button and
 * description children of a root view, and treats the root itself as a LinearLayout. It wraps them
 * in one holder whose final fields give callers direct access to the views. Lookups run in a fixed
 * order and stop at the first missing child, which is reported as a NullPointerException naming
 * that view's resource.
 */
package app.telveren.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.telveren.TelveRenIds;
import com.garviria.widget.view.cta.CBCTAButton;

public final class CollageCtaBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView thumbnailImage;

    @NonNull
    public final ImageView overlayImage;

    @NonNull
    public final CBCTAButton ctaButton;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView descriptionText;

    private CollageCtaBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView titleText,
            @NonNull ImageView thumbnailImage,
            @NonNull ImageView overlayImage,
            @NonNull CBCTAButton ctaButton,
            @NonNull LinearLayout container,
            @NonNull TextView descriptionText
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.thumbnailImage = thumbnailImage;
        this.overlayImage = overlayImage;
        this.ctaButton = ctaButton;
        this.container = container;
        this.descriptionText = descriptionText;
    }

    @NonNull
    public static CollageCtaBinding bind(@NonNull View rootView) {
        // id always holds the id of the latest lookup, so when a branch fails it still names the
        // missing view for the error below.
        int id = TelveRenIds.title;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = TelveRenIds.thumbnail;
            ImageView thumbnailImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage != null) {
                id = TelveRenIds.overlay;
                ImageView overlayImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (overlayImage != null) {
                    id = TelveRenIds.ctaButton;
                    CBCTAButton ctaButton = (CBCTAButton) ViewBindings.findChildViewById(rootView, id);
                    if (ctaButton != null) {
                        // The cast throws ClassCastException if the root is not a LinearLayout; it
                        // runs only after the first four children were found.
                        LinearLayout container = (LinearLayout) rootView;
                        id = TelveRenIds.description;
                        TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (descriptionText != null) {
                            // The same LinearLayout fills two slots: the private root returned by
                            // getRoot and the public container field.
                            return new CollageCtaBinding(container, titleText, thumbnailImage, overlayImage,
                                    ctaButton, container, descriptionText);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. If the overlay is absent, for example, id
        // equals TelveRenIds.overlay and the message ends with that resource's name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
