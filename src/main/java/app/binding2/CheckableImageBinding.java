/*
 * Binds a ConstraintLayout root to the CheckableImageView inside it. inflate builds the view tree
 * from LayoutIds.checkableImage, optionally adds it to a parent, then passes the root to bind.
 * bind looks up the child by id and wraps both in an instance. A missing child ends in a
 * NullPointerException that names the absent id's resource name.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.view.CheckableImageView;

import resourceids.LayoutIds;
import resourceids.ViewIds;

public final class CheckableImageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckableImageView checkableImage;

  private CheckableImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckableImageView checkableImage) {
    this.rootView = rootView;
    this.checkableImage = checkableImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckableImageBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the parent only supplies layout params
    // here; attaching is done separately below, and a true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(LayoutIds.checkableImage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckableImageBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id.
    int id;
    missingId: {
      id = ViewIds.checkableImage;
      CheckableImageView checkableImage = ViewBindings.findChildViewById(rootView, id);
      if (checkableImage == null) {
        break missingId;
      }

      return new CheckableImageBinding((ConstraintLayout) rootView, checkableImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
