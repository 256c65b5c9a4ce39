/*
 * Wraps an already inflated tool bar view tree and hands out typed references to its children: a
 * ConstraintLayout root with two image buttons and a title. Only bind builds an instance. It looks
 * each child up by id in a fixed order, then either returns a binding with every field set or
 * throws naming the first id it could not find, so a caller never gets a partly filled binding.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the photo_effect_tool_bar layout.
 */
public final class PhotoEffectToolBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView primaryButton;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView secondaryButton;

  private PhotoEffectToolBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView primaryButton,
      @NonNull TextView titleView, @NonNull ImageView secondaryButton) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.titleView = titleView;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoEffectToolBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step writes its id before searching, so the id of the view just searched for reaches
    // the throw below. With primary_button and title_view both absent, only primary_button is
    // named, because lookups stop at the first miss.
    missingId: {
      id = R.id.primary_button;
      ImageView primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }
      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = R.id.secondary_button;
      ImageView secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }
      return new PhotoEffectToolBarBinding((ConstraintLayout) rootView, primaryButton, titleView, secondaryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
