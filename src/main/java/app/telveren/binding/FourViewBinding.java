/*
 * Gives typed access to the views of a ConstraintLayout root that holds three icons and a label.
 * bind() is the only factory: it resolves each child by id, stops at the first one missing and
 * throws a NullPointerException naming that id.
 */
package app.telveren.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.telveren.TelveRenIds;

import androidx.viewbinding.ViewBindings;

public final class FourViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final TextView label;

  private FourViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView firstIcon,
      @NonNull ImageView secondIcon, @NonNull ConstraintLayout container,
      @NonNull ImageView thirdIcon, @NonNull TextView label) {
    this.rootView = rootView;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.container = container;
    this.thirdIcon = thirdIcon;
    this.label = label;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookup order is firstIcon, secondIcon, thirdIcon, label. id holds the id being tried, so the
   * error names the earliest missing view.
   */
  @NonNull
  public static FourViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = TelveRenIds.firstIconId;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = TelveRenIds.secondIconId;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      // container is the root itself cast to ConstraintLayout, not a looked-up child, so container
      // and getRoot() are the same object. The cast runs before thirdIcon is checked, so a root of
      // another ViewGroup type fails here with ClassCastException even if later views are missing.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = TelveRenIds.thirdIconId;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = TelveRenIds.labelId;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new FourViewBinding((ConstraintLayout) rootView, firstIcon, secondIcon, container,
          thirdIcon, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
