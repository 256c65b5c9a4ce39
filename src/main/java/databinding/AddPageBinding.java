/*
 * Holds a typed reference to the single ImageView of the add-page layout under its
 * ConstraintLayout root. inflate builds the layout and passes the root to bind, which either
 * returns a binding with that image set or throws a NullPointerException naming the missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the add_page layout.
 */
public final class AddPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageAddPage;

  private AddPageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageAddPage) {
    this.rootView = rootView;
    this.imageAddPage = imageAddPage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddPageBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.add_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.image_add_page;
      ImageView imageAddPage = ViewBindings.findChildViewById(rootView, id);
      if (imageAddPage == null) {
        break missingId;
      }
      // Throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new AddPageBinding((ConstraintLayout) rootView, imageAddPage);
    }
    // Only image_add_page can be missing at this point, so the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
