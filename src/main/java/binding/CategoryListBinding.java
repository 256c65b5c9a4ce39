/*
 * Wraps the inflated category_list layout, whose root is a ConstraintLayout, in a ViewBinding.
 * Both inflate overloads end in bind, which only casts the root, so getRoot is the one view it
 * offers.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the category_list layout.
 */
public final class CategoryListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;


  private CategoryListBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;

  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryListBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the parent's layout params still apply; adding it below requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.category_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryListBinding bind(@NonNull View rootView) {
    // Throws ClassCastException if the layout's root is not a ConstraintLayout.
    return new CategoryListBinding((ConstraintLayout) rootView);
  }
}
