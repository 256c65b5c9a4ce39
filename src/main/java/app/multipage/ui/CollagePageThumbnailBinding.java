/*
 * Binds the collage_page_thumbnail layout to typed fields. inflate builds the view tree and hands
 * it to bind, which looks up four children by id and keeps them with the root. Lookups run in a
 * fixed order inside a labelled block; the first one that returns null breaks out, and its
 * resource name goes into a NullPointerException. The root is cast to ConstraintLayout, so a root
 * of another type fails with a ClassCastException.
 */
package app.multipage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.CheckableImageView;

/**
 * View binding of the collage_page_thumbnail layout.
 */
public final class CollagePageThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout collageContainer;

  @NonNull
  public final CheckableImageView collageThumbnail;

  @NonNull
  public final ShimmerFrameLayout shimmer;

  @NonNull
  public final TextView textPageNumber;

  private CollagePageThumbnailBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout collageContainer, @NonNull CheckableImageView collageThumbnail, @NonNull ShimmerFrameLayout shimmer, @NonNull TextView textPageNumber) {
    this.rootView = rootView;
    this.collageContainer = collageContainer;
    this.collageThumbnail = collageThumbnail;
    this.shimmer = shimmer;
    this.textPageNumber = textPageNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollagePageThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollagePageThumbnailBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false, so parent supplies layout params but the tree is not
    // added yet; adding happens below only when asked.
    View root = inflater.inflate(R.layout.collage_page_thumbnail, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or addView throws. The one-argument
      // inflate passes null and false, which skips this.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollagePageThumbnailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.collage_container;
      FrameLayout collageContainer = ViewBindings.findChildViewById(rootView, id);
      if (collageContainer == null) {
        break missingId;
      }
      id = R.id.collage_thumbnail;
      CheckableImageView collageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (collageThumbnail == null) {
        break missingId;
      }
      id = R.id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }
      id = R.id.text_page_number;
      TextView textPageNumber = ViewBindings.findChildViewById(rootView, id);
      if (textPageNumber == null) {
        break missingId;
      }
      // Every lookup has succeeded by this point, so every field is non-null.
      return new CollagePageThumbnailBinding((ConstraintLayout) rootView, collageContainer, collageThumbnail, shimmer, textPageNumber);
    }
    // This is reached only through a break. id still holds the last id tried, so the message names
    // exactly the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
