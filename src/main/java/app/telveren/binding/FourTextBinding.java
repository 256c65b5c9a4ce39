/*
 * Holds typed references to the views of the four-text layout: a FrameLayout root with an action
 * button, an icon, a badge and four text views. inflate() creates that layout and hands it to
 * bind(). bind() looks up each child by id and fails fast with a NullPointerException naming the
 * first id it cannot find. The fields are final and set once in the private constructor.
 */
package app.telveren.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;
import com.garviria.widget.view.cta.CBCTAButton;

import androidx.viewbinding.ViewBindings;

public final class FourTextBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CBCTAButton ctaButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView detailText;

  private FourTextBinding(@NonNull FrameLayout rootView, @NonNull CBCTAButton ctaButton,
      @NonNull ImageView icon, @NonNull ImageView badge, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView priceText, @NonNull TextView detailText) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.icon = icon;
    this.badge = badge;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.priceText = priceText;
    this.detailText = detailText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a FrameLayout containing all seven views. Lookups run in field order, so if
   * both the badge and the price text are missing, the message names the badge id, because id
   * still holds it when the block is left.
   */
  @NonNull
  public static FourTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = TelveRenIds.actionButtonId;
      CBCTAButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = TelveRenIds.iconId;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = TelveRenIds.badgeId;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = TelveRenIds.titleTextId;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = TelveRenIds.subtitleTextId;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = TelveRenIds.priceTextId;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      // detailText is found by the generic textId, which other bindings here map to status, title
      // or subtitle text.
      id = TelveRenIds.textId;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded, so a root of another type throws
      // ClassCastException here rather than the missing-view error.
      return new FourTextBinding((FrameLayout) rootView, ctaButton, icon, badge, titleText,
          subtitleText, priceText, detailText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The layout is inflated with attachToRoot false, so parent only supplies layout params. It is
   * then added by hand when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static FourTextBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(Layout.fourTextLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

}
