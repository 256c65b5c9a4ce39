/*
 * Binds an existing view tree that holds an icon, a label and a button under a ConstraintLayout
 * root, with the root supplied by the caller. bind finds the three children by ID in that order
 * and stores the root a second time as container.
 */
package binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import resources.ResourceIds;

public final class IconLabelButtonBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final Button button;

  @NonNull
  public final ConstraintLayout container;

  private IconLabelButtonBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull TextView label, @NonNull Button button, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.icon = icon;
    this.label = label;
    this.button = button;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconLabelButtonBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup id takes the searched ID, so the first null leaves the block with id
    // pointing at it. With icon and label present but no button, the error names
    // ResourceIds.button.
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

      id = ResourceIds.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout, and it only
      // runs after all lookups succeed.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new IconLabelButtonBinding((ConstraintLayout) rootView, icon, label, button, 
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
