/*
 * Binds an already inflated layout that has the same five cards and five square images as the
 * plain card grid. Instead of an action button it adds a footer ConstraintLayout and a badge
 * ImageView, alongside the caption text. bind is the sole entry point: it resolves every child by
 * ID in a fixed order, stops at the first one missing, and only then builds the instance through
 * the private constructor. The class offers no inflate method and no root getter, so the caller
 * owns inflation and keeps its own reference to the root.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.SquareImageView;

public final class CardGridWithBannerBinding {
  /**
   * Holds the view passed to bind after it has been cast to ConstraintLayout; nothing in this
   * class reads it back.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView firstCard;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final CardView thirdCard;

  @NonNull
  public final CardView fourthCard;

  @NonNull
  public final CardView fifthCard;

  @NonNull
  public final SquareImageView firstImage;

  @NonNull
  public final SquareImageView secondImage;

  @NonNull
  public final SquareImageView thirdImage;

  @NonNull
  public final SquareImageView fourthImage;

  @NonNull
  public final SquareImageView fifthImage;

  /**
   * Resolved from the cardFooter ID rather than one named footer, so a missing footer is reported
   * under cardFooter in the error text.
   */
  @NonNull
  public final ConstraintLayout footer;

  /**
   * A plain ImageView, so any ImageView subclass under badgeIcon is accepted, while a view of an
   * unrelated class fails with ClassCastException at the lookup.
   */
  @NonNull
  public final ImageView badgeIcon;

  @NonNull
  public final AppCompatTextView captionText;

  /**
   * Reachable only from bind, which guarantees that every argument is non-null; the constructor
   * itself just copies the references into fields.
   */
  private CardGridWithBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView firstCard, @NonNull CardView secondCard, @NonNull CardView thirdCard,
      @NonNull CardView fourthCard, @NonNull CardView fifthCard,
      @NonNull SquareImageView firstImage, @NonNull SquareImageView secondImage,
      @NonNull SquareImageView thirdImage, @NonNull SquareImageView fourthImage,
      @NonNull SquareImageView fifthImage, @NonNull ConstraintLayout footer,
      @NonNull ImageView badgeIcon, @NonNull AppCompatTextView captionText) {
    this.rootView = rootView;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.thirdCard = thirdCard;
    this.fourthCard = fourthCard;
    this.fifthCard = fifthCard;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.fourthImage = fourthImage;
    this.fifthImage = fifthImage;
    this.footer = footer;
    this.badgeIcon = badgeIcon;
    this.captionText = captionText;
  }

  /**
   * The order of checks decides which ID is reported: cards, images, then cardFooter, badgeIcon
   * and captionText. For example, if fifthImage and badgeIcon are both missing, the error names
   * fifthImage, because the block is left at the first null and later IDs are never looked up.
   */
  @NonNull
  public static CardGridWithBannerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, reporting its ID.
    int id;
    missingId: {
      id = res.ViewIds.firstCard;
      CardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = res.ViewIds.secondCard;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = res.ViewIds.thirdCard;
      CardView thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }

      id = res.ViewIds.fourthCard;
      CardView fourthCard = ViewBindings.findChildViewById(rootView, id);
      if (fourthCard == null) {
        break missingId;
      }

      id = res.ViewIds.fifthCard;
      CardView fifthCard = ViewBindings.findChildViewById(rootView, id);
      if (fifthCard == null) {
        break missingId;
      }

      id = res.ViewIds.firstImage;
      SquareImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = res.ViewIds.secondImage;
      SquareImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = res.ViewIds.thirdImage;
      SquareImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = res.ViewIds.fourthImage;
      SquareImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
      if (fourthImage == null) {
        break missingId;
      }

      id = res.ViewIds.fifthImage;
      SquareImageView fifthImage = ViewBindings.findChildViewById(rootView, id);
      if (fifthImage == null) {
        break missingId;
      }

      id = res.ViewIds.cardFooter;
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = res.ViewIds.badgeIcon;
      ImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (badgeIcon == null) {
        break missingId;
      }

      id = res.ViewIds.captionText;
      AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // The root is cast only once all fourteen children are present, so a wrong root type
      // surfaces as ClassCastException and never as the missing-view error.
      return new CardGridWithBannerBinding((ConstraintLayout) rootView, firstCard, secondCard,
          thirdCard, fourthCard, fifthCard, firstImage, secondImage, thirdImage, fourthImage,
          fifthImage, footer, badgeIcon, captionText);
    }
    // Only a break reaches this line, leaving id set to the lookup that failed, which is converted
    // to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled by NullPointerException, so a caller that catches nothing sees bind
    // either return a complete binding or throw.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
