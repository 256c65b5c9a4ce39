/*
 * Binds an already inflated layer adjustment list item: its root ConstraintLayout plus leading and
 * trailing images, a title, a thumbnail and a card. There is no inflate here, so the caller
 * inflates the row and passes its root to bind. bind resolves the five children by id in order and
 * throws a NullPointerException naming the first missing id.
 */
package editorbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentIds;

public final class LayerAdjustmentItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView leading;

  @NonNull
  public final AppCompatImageView trailing;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatImageView thumbnail;

  @NonNull
  public final CardView cardView;

  private LayerAdjustmentItemBinding(
      @NonNull final ConstraintLayout rootView,
      @NonNull final AppCompatImageView leading,
      @NonNull final AppCompatImageView trailing,
      @NonNull final AppCompatTextView title,
      @NonNull final AppCompatImageView thumbnail,
      @NonNull final CardView cardView
  ) {
    this.rootView = rootView;
    this.leading = leading;
    this.trailing = trailing;
    this.title = title;
    this.thumbnail = thumbnail;
    this.cardView = cardView;
  }

  @NonNull
  public static LayerAdjustmentItemBinding bind(@NonNull final View rootView) {
    // id is updated before each lookup, so the exception below reports whichever view was missing.
    int id = LayerAdjustmentIds.leading;
    final var leading = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
    if (leading != null) {
      id = LayerAdjustmentIds.trailing;
      final var trailing = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (trailing != null) {
        id = LayerAdjustmentIds.title;
        final var title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (title != null) {
          id = LayerAdjustmentIds.thumbnail;
          final var thumbnail = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
          if (thumbnail != null) {
            id = LayerAdjustmentIds.cardView;
            final var cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (cardView != null) {
              // The root is cast only after all five lookups succeed, so a missing child is
              // reported before a wrong root type. A root that is not a ConstraintLayout then
              // fails with ClassCastException.
              return new LayerAdjustmentItemBinding(
                  (ConstraintLayout) rootView,
                  leading,
                  trailing,
                  title,
                  thumbnail,
                  cardView
              );
            }
          }
        }
      }
    }
    // getResourceName turns the numeric id of the missing view into its resource name for the
    // message.
    final var resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
