/*
 * Inflates the purchase dialog layout and resolves sixteen child views, plus the root, into public
 * final fields. bind looks the children up by id in a fixed order inside nested null checks. The
 * first missing view stops the chain, and its resource name goes into a NullPointerException.
 * Several fields have names that differ from the ids they come from, so the constructor maps each
 * id-named parameter onto its field. inflate inflates without attaching and adds the root to
 * parent only when attachToParent is true.
 */
package app.purchase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.garviria.renrenex.purchase.PurchaseIds;
import com.garviria.renrenex.purchase.PurchaseLayouts;

public final class PurchaseDialogBinding {
  /**
   * This holds the same object as layout, because the root is passed to the constructor twice.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView closeButton;

  @NonNull
  public final AppCompatTextView buttonSubtitle;

  @NonNull
  public final AppCompatTextView buttonText;

  @NonNull
  public final AppCompatTextView buttonTrial;

  @NonNull
  public final AppCompatTextView ctaButton;

  @NonNull
  public final AppCompatTextView featureText;

  @NonNull
  public final AppCompatImageView vipBadge;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final AppCompatTextView monthly;

  @NonNull
  public final AppCompatTextView monthlyPrice;

  @NonNull
  public final CardView monthlySubscriptionUi;

  /**
   * layout is the root ConstraintLayout itself, not a looked-up child, and it equals getRoot().
   */
  @NonNull
  public final ConstraintLayout layout;

  /**
   * separatorLine is kept as a plain View because bind applies no cast to it.
   */
  @NonNull
  public final View separatorLine;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView yearly;

  @NonNull
  public final AppCompatImageView yearlySubscriptionImage;

  /**
   * yearlySubscriptionUi is also kept as a plain View with no cast, so any view type under that id
   * is accepted.
   */
  @NonNull
  public final View yearlySubscriptionUi;

  /**
   * Parameters follow the id names, and the constructor maps them onto fields: buttonOne to
   * closeButton, buttonTwo to ctaButton, icon to vipBadge, lottieView to animationView, and root
   * to layout.
   */
  private PurchaseDialogBinding(
      @NonNull final ConstraintLayout rootView,
      @NonNull final AppCompatTextView buttonOne,
      @NonNull final AppCompatTextView buttonSubtitle,
      @NonNull final AppCompatTextView buttonText,
      @NonNull final AppCompatTextView buttonTrial,
      @NonNull final AppCompatTextView buttonTwo,
      @NonNull final AppCompatTextView featureText,
      @NonNull final AppCompatImageView icon,
      @NonNull final LottieAnimationView lottieView,
      @NonNull final AppCompatTextView monthly,
      @NonNull final AppCompatTextView monthlyPrice,
      @NonNull final CardView monthlySubscriptionUi,
      @NonNull final ConstraintLayout root,
      @NonNull final View separatorLine,
      @NonNull final AppCompatTextView title,
      @NonNull final AppCompatTextView yearly,
      @NonNull final AppCompatImageView yearlySubscriptionImage,
      @NonNull final View yearlySubscriptionUi
  ) {
    this.rootView = rootView;
    this.closeButton = buttonOne;
    this.buttonSubtitle = buttonSubtitle;
    this.buttonText = buttonText;
    this.buttonTrial = buttonTrial;
    this.ctaButton = buttonTwo;
    this.featureText = featureText;
    this.vipBadge = icon;
    this.animationView = lottieView;
    this.monthly = monthly;
    this.monthlyPrice = monthlyPrice;
    this.monthlySubscriptionUi = monthlySubscriptionUi;
    this.layout = root;
    this.separatorLine = separatorLine;
    this.title = title;
    this.yearly = yearly;
    this.yearlySubscriptionImage = yearlySubscriptionImage;
    this.yearlySubscriptionUi = yearlySubscriptionUi;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseDialogBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseDialogBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final var root = inflater.inflate(PurchaseLayouts.purchaseDialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    return bind(root);
  }

  @NonNull
  public static PurchaseDialogBinding bind(@NonNull final View rootView) {
    // id is reassigned before every lookup, so when a view is missing the exception reports that
    // view's resource name.
    int id = PurchaseIds.buttonOne;
    final var buttonOne = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
    if (buttonOne != null) {
      id = PurchaseIds.buttonSubtitle;
      final var buttonSubtitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (buttonSubtitle != null) {
        id = PurchaseIds.buttonText;
        final var buttonText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (buttonText != null) {
          id = PurchaseIds.buttonTrial;
          final var buttonTrial = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
          if (buttonTrial != null) {
            id = PurchaseIds.buttonTwo;
            final var buttonTwo = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (buttonTwo != null) {
              id = PurchaseIds.featureText;
              final var featureText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
              if (featureText != null) {
                id = PurchaseIds.icon;
                final var icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                if (icon != null) {
                  id = PurchaseIds.lottieView;
                  final var lottieView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                  if (lottieView != null) {
                    id = PurchaseIds.monthly;
                    final var monthly = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                    if (monthly != null) {
                      id = PurchaseIds.monthlyPrice;
                      final var monthlyPrice = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                      if (monthlyPrice != null) {
                        id = PurchaseIds.monthlySubscriptionUi;
                        final var monthlySubscriptionUi = (CardView) ViewBindings.findChildViewById(rootView, id);
                        if (monthlySubscriptionUi != null) {
                          // The cast sits in the middle of the chain, so a root that is not a
                          // ConstraintLayout fails with ClassCastException only after the first
                          // eleven lookups succeed.
                          final var root = (ConstraintLayout) rootView;
                          id = PurchaseIds.separatorLine;
                          final var separatorLine = ViewBindings.findChildViewById(rootView, id);
                          if (separatorLine != null) {
                            id = PurchaseIds.title;
                            final var title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                            if (title != null) {
                              id = PurchaseIds.titleText;
                              final var yearly = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                              if (yearly != null) {
                                id = PurchaseIds.yearlySubscriptionImage;
                                final var yearlySubscriptionImage =
                                    (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                if (yearlySubscriptionImage != null) {
                                  id = PurchaseIds.yearlySubscriptionUi;
                                  final var yearlySubscriptionUi = ViewBindings.findChildViewById(rootView, id);
                                  if (yearlySubscriptionUi != null) {
                                    // root fills both the rootView parameter and the layout
                                    // parameter.
                                    return new PurchaseDialogBinding(
                                        root,
                                        buttonOne,
                                        buttonSubtitle,
                                        buttonText,
                                        buttonTrial,
                                        buttonTwo,
                                        featureText,
                                        icon,
                                        lottieView,
                                        monthly,
                                        monthlyPrice,
                                        monthlySubscriptionUi,
                                        root,
                                        separatorLine,
                                        title,
                                        yearly,
                                        yearlySubscriptionImage,
                                        yearlySubscriptionUi
                                    );
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // This point is reached only after a failed lookup, and the message names the resource of the
    // current id.
    final var resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
