/*
 * Binds the footer header tree to four typed children, looking them up by ids from TelveRenIds
 * rather than from R directly. There is no inflate method; callers pass an already inflated view
 * to bind. It does not implement ViewBinding, though getRoot returns the ConstraintLayout root in
 * the same way.
 */
package app.telveren.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.telveren.TelveRenIds;
import com.garviria.widget.view.cta.CBCTAButton;

/**
 * The collage picker header included in Layout.collageFooter as footerHeaderLayout: a close image,
 * the backup CTA, the select-all button and the list of collages.
 */
public final class FooterHeaderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CBCTAButton ctaButton;

  @NonNull
  public final TextView button;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Only bind calls this, and only after all four lookups returned views.
   */
  private FooterHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull CBCTAButton ctaButton, @NonNull TextView button,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.image = image;
    this.ctaButton = ctaButton;
    this.button = button;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterHeaderBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the first missing child.
    int id;
    missingId: {
      id = TelveRenIds.imageId;
      // The order of lookups decides which id is reported when several children are missing; image
      // comes first.
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = TelveRenIds.ctaButtonId;
      CBCTAButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = TelveRenIds.buttonId;
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = TelveRenIds.recyclerViewId;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This is reached only when all four lookups found views. The cast requires the header root
      // to be a ConstraintLayout.
      return new FooterHeaderBinding((ConstraintLayout) rootView, image, ctaButton, button,
          recyclerView);
    }
    // getResourceName turns the failing id into its package:type/name form for the message. If the
    // id is not a resource, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
