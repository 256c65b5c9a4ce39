/*
 * Holds typed references to the four views of one collage page: a thumbnail image, a content view,
 * a frame container and a shimmer layout, under a ConstraintLayout root. inflate builds the layout
 * and passes the root to bind, which looks up each view by id in order. bind either returns a
 * binding whose final fields are all set or throws a NullPointerException naming the first missing
 * view, so callers can use each field without a null check.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the collage_page layout.
 */
public final class CollagePageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView collageThumbnail;

  @NonNull
  public final View itemContent;

  @NonNull
  public final FrameLayout collageContainer;

  @NonNull
  public final ShimmerFrameLayout shimmer;

  /**
   * Private; only bind creates instances, after each view has been found.
   */
  private CollagePageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView collageThumbnail, @NonNull View itemContent, @NonNull FrameLayout collageContainer, @NonNull ShimmerFrameLayout shimmer) {
    this.rootView = rootView;
    this.collageThumbnail = collageThumbnail;
    this.itemContent = itemContent;
    this.collageContainer = collageContainer;
    this.shimmer = shimmer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollagePageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is not attached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollagePageBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated detached so that it, not the parent, is returned; addView then attaches
    // it, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.collage_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollagePageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.collage_thumbnail;
      ImageView collageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (collageThumbnail == null) {
        break missingId;
      }
      id = R.id.item_content;
      View itemContent = ViewBindings.findChildViewById(rootView, id);
      if (itemContent == null) {
        break missingId;
      }
      id = R.id.collage_container;
      FrameLayout collageContainer = ViewBindings.findChildViewById(rootView, id);
      if (collageContainer == null) {
        break missingId;
      }
      // shimmer is looked up last, so a layout with only the shimmer missing still fails, after
      // the other three lookups.
      id = R.id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }
      // Throws ClassCastException if the root is not a ConstraintLayout, even with all four
      // children present.
      return new CollagePageBinding((ConstraintLayout) rootView, collageThumbnail, itemContent, collageContainer, shimmer);
    }
    // Example: if collage_thumbnail and item_content exist but collage_container does not, id
    // holds R.id.collage_container and the message names it; shimmer is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
