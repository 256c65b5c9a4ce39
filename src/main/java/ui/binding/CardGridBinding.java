/*
 * Wraps an already inflated card-grid layout and exposes its views as final public fields: five
 * CardView children, five SquareImageView children, an action button and a caption text. The only
 * way to get an instance is the static bind method. It looks each view up by resource ID in a
 * fixed order, then hands the results to the private constructor. There is no inflate method and
 * no root getter, so callers must pass a view they inflated elsewhere. After construction the
 * binding holds nothing but these references, set once.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.SquareImageView;
import com.garviria.widget.view.cta.CBCTAButton;

public final class CardGridBinding {
  /**
   * The root is kept privately and has no accessor in this class; it is the same object that was
   * passed to bind, cast to ConstraintLayout.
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

  @NonNull
  public final CBCTAButton actionButton;

  @NonNull
  public final AppCompatTextView captionText;

  /**
   * Private, so bind is the only path that builds an instance; it stores whatever references it is
   * given and does no checking of its own, relying on bind to have rejected every null lookup
   * first.
   */
  private CardGridBinding(@NonNull ConstraintLayout rootView, @NonNull CardView firstCard,
      @NonNull CardView secondCard, @NonNull CardView thirdCard, @NonNull CardView fourthCard,
      @NonNull CardView fifthCard, @NonNull SquareImageView firstImage,
      @NonNull SquareImageView secondImage, @NonNull SquareImageView thirdImage,
      @NonNull SquareImageView fourthImage, @NonNull SquareImageView fifthImage,
      @NonNull CBCTAButton actionButton, @NonNull AppCompatTextView captionText) {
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
    this.actionButton = actionButton;
    this.captionText = captionText;
  }

  /**
   * Lookups run cards first, then images, then the button and caption, and each result is checked
   * before the next starts, so the error names the first missing ID in that order: if both
   * thirdCard and captionText are absent, the message reports thirdCard. findChildViewById
   * searches the subtrees of the root's children, and a view found under an ID but of another
   * class fails with ClassCastException at the assignment rather than with the missing-view
   * message.
   */
  @NonNull
  public static CardGridBinding bind(@NonNull View rootView) {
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

      id = res.ViewIds.actionButton;
      CBCTAButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = res.ViewIds.captionText;
      AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // The cast is reached only after every child is found, so a root that is not a
      // ConstraintLayout fails here with ClassCastException instead of with the missing-view
      // message.
      return new CardGridBinding((ConstraintLayout) rootView, firstCard, secondCard, thirdCard,
          fourthCard, fifthCard, firstImage, secondImage, thirdImage, fourthImage, fifthImage,
          actionButton, captionText);
    }
    // Control arrives here only through a break, so id still holds the lookup that returned null;
    // getResourceName turns it into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
