/*
 * Binds a collage item layout with seven required children (title, thumbnail, open button, date,
 * detail, badge and footer) and uses the root LinearLayout as its container. bind resolves them
 * one by one in that order, nesting each lookup inside the previous success. It returns a holder
 * only when every lookup succeeds; otherwise it throws a NullPointerException naming the first
 * absent view.
 */
package app.telveren.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.telveren.TelveRenIds;

public final class CollageItemBinding2 {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView thumbnailImage;

    @NonNull
    public final Button openButton;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView badgeText;

    @NonNull
    public final TextView footerText;

    private CollageItemBinding2(
            @NonNull LinearLayout rootView,
            @NonNull TextView titleText,
            @NonNull ImageView thumbnailImage,
            @NonNull Button openButton,
            @NonNull TextView dateText,
            @NonNull LinearLayout container,
            @NonNull TextView detailText,
            @NonNull TextView badgeText,
            @NonNull TextView footerText
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.thumbnailImage = thumbnailImage;
        this.openButton = openButton;
        this.dateText = dateText;
        this.container = container;
        this.detailText = detailText;
        this.badgeText = badgeText;
        this.footerText = footerText;
    }

    @NonNull
    public static CollageItemBinding2 bind(@NonNull View rootView) {
        // Each lookup first reassigns id, so once the chain falls through, the id of the lookup
        // that failed is still in place for the error message.
        int id = TelveRenIds.title;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = TelveRenIds.thumbnail;
            ImageView thumbnailImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage != null) {
                id = TelveRenIds.openButton;
                Button openButton = (Button) ViewBindings.findChildViewById(rootView, id);
                if (openButton != null) {
                    id = TelveRenIds.date;
                    TextView dateText = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (dateText != null) {
                        // The root cast sits between the date and detail lookups, so a root that
                        // is not a LinearLayout fails with ClassCastException only after the first
                        // four children are found.
                        LinearLayout container = (LinearLayout) rootView;
                        id = TelveRenIds.detail;
                        TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (detailText != null) {
                            id = TelveRenIds.badge;
                            TextView badgeText = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (badgeText != null) {
                                id = TelveRenIds.footer;
                                TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (footerText != null) {
                                    // container fills both the root slot and the container field,
                                    // so getRoot() and container refer to the same view.
                                    return new CollageItemBinding2(container, titleText, thumbnailImage, openButton,
                                            dateText, container, detailText, badgeText, footerText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: with title, thumbnail, open button and date present but no detail child, id
        // still equals TelveRenIds.detail here, so the message names the detail resource.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
