/*
 * Holds typed references to an icon image and a text label inside a ConstraintLayout root. Only
 * bind is offered, so the caller supplies an already inflated view. bind looks up the icon and
 * then the label by ID, and container is the root itself rather than a looked-up child.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import resources.ResourceIds;

public final class IconLabelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout container;

  private IconLabelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull TextView label, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.icon = icon;
    this.label = label;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconLabelBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the ID being searched, so a null result breaks out with the message naming that
    // view. A missing icon stops the search before the label.
    missingId: {
      id = ResourceIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      ConstraintLayout container = (ConstraintLayout) rootView;

      return new IconLabelBinding((ConstraintLayout) rootView, icon, label, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
