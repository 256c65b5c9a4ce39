/*
 * Binds a heading layout: a ConstraintLayout root with a title text, an icon and a subtitle text,
 * which bind() resolves in that order.
 */
package app.telveren.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.telveren.TelveRenIds;

import androidx.viewbinding.ViewBindings;

public final class TitleIconBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitleText;

  private TitleIconBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull ImageView icon, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.icon = icon;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Throws a NullPointerException naming the first of the three ids not found. On success it casts
   * the root, so a root that is not a ConstraintLayout throws ClassCastException instead.
   */
  @NonNull
  public static TitleIconBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The title and icon use heading-specific ids, while subtitleText uses the shared textId,
      // which the progress, scrap and four-text bindings also map.
      id = TelveRenIds.headingTextId;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = TelveRenIds.headingIconId;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = TelveRenIds.textId;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new TitleIconBinding((ConstraintLayout) rootView, titleText, icon, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
