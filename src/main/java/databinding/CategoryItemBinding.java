/*
 * Holds typed references to the name text and background view of one category item under a
 * ConstraintLayout root. inflate builds the layout and passes the root to bind, which looks up
 * both views by id and either returns a binding with both set or throws a NullPointerException
 * naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the category_item layout.
 */
public final class CategoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView categoryName;

  @NonNull
  public final View categoryBackground;

  /**
   * Private, so every instance comes from bind with both views already found.
   */
  private CategoryItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView categoryName, @NonNull View categoryBackground) {
    this.rootView = rootView;
    this.categoryName = categoryName;
    this.categoryBackground = categoryBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent but not attaching lets it set the root's layout params while inflate
    // returns the item's root; attachToParent then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // category_name is checked before category_background, so if both are missing the error
      // names category_name.
      id = R.id.category_name;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }
      id = R.id.category_background;
      View categoryBackground = ViewBindings.findChildViewById(rootView, id);
      if (categoryBackground == null) {
        break missingId;
      }
      // Throws ClassCastException if the root handed to bind is not a ConstraintLayout.
      return new CategoryItemBinding((ConstraintLayout) rootView, categoryName, categoryBackground);
    }
    // Example: if category_name exists but category_background does not, id holds
    // R.id.category_background here and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
