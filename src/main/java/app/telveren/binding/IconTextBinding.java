/*
 * Binds the icon-and-text layout: a ConstraintLayout root with an icon, two text views and a badge
 * image. inflate() creates the layout from Layout.iconTextLayout and passes it to bind(). bind()
 * resolves the four children in order and throws a NullPointerException with the resource name of
 * the first one not found.
 */
package app.telveren.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;

import androidx.viewbinding.ViewBindings;

public final class IconTextBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final ImageView badge;

  private IconTextBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull TextView firstText, @NonNull TextView secondText, @NonNull ImageView badge) {
    this.rootView = rootView;
    this.icon = icon;
    this.firstText = firstText;
    this.secondText = secondText;
    this.badge = badge;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = TelveRenIds.iconId;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // firstText and secondText come from the primary and secondary text ids. badge comes from
      // badgeImageId, not the badgeId used by the four-text binding.
      id = TelveRenIds.primaryTextId;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = TelveRenIds.secondaryTextId;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = TelveRenIds.badgeImageId;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      return new IconTextBinding((ConstraintLayout) rootView, icon, firstText, secondText, badge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflating with attachToRoot false lets parent supply only layout params. The root is added
   * afterwards by addView, so attachToParent true with a null parent throws.
   */
  @NonNull
  public static IconTextBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(Layout.iconTextLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

}
