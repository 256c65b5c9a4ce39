/*
 * Binds the bottom-sheet row layout item_output_option_bottom_sheet, a ConstraintLayout with an
 * icon and a name label, either by inflating it through inflate or by wrapping an existing view
 * through bind. inflate always ends in bind, so both paths share the same id checks and the same
 * failure message.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.appsflyer.R;

public final class ItemOutputOptionBottomSheetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView nameText;

  private ItemOutputOptionBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icon, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.icon = icon;
    this.nameText = nameText;
  }

  // viewBinding.getRoot() returns the root layout .
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutputOptionBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // parent without adding the view, so the root is attached at most once, by the addView below.
    View root = inflater.inflate(
        com.garviria.renrenex.google_beta.R.layout.item_output_option_bottom_sheet, parent,
        false);
    if (attachToParent) {
      // With attachToParent true the parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutputOptionBottomSheetBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // The icon id is read from the imported R class, while name_text below is read from the
      // app's R by full name; whichever ids they resolve to must exist in the root's tree, or bind
      // throws.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.garviria.renrenex.google_beta.R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      return new ItemOutputOptionBottomSheetBinding((ConstraintLayout) rootView, icon, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
