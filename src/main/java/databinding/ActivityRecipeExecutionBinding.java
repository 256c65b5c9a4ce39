/*
 * Holds typed references to the activity_recipe_execution layout, whose root is a FrameLayout, and
 * to the two views under it. inflate builds the layout and bind finds the two views among the
 * root's children before casting the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.MagicLoadingView;

/**
 * View binding of the activity_recipe_execution layout.
 */
public final class ActivityRecipeExecutionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MagicLoadingView skipView;

  @NonNull
  public final ImageView userPhotoImage;

  private ActivityRecipeExecutionBinding(@NonNull FrameLayout rootView,
      @NonNull MagicLoadingView skipView, @NonNull ImageView userPhotoImage) {
    this.rootView = rootView;
    this.skipView = skipView;
    this.userPhotoImage = userPhotoImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeExecutionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeExecutionBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false and added by hand; parent still supplies
    // layout params, and must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recipe_execution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeExecutionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // skip_view is checked first, so when both views are absent the error names skip_view.
    missingId: {
      id = R.id.skip_view;
      MagicLoadingView skipView = ViewBindings.findChildViewById(rootView, id);
      if (skipView == null) {
        break missingId;
      }
      id = R.id.user_photo_image;
      ImageView userPhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (userPhotoImage == null) {
        break missingId;
      }
      // The FrameLayout cast runs only after both views are found; another root type throws
      // ClassCastException.
      return new ActivityRecipeExecutionBinding((FrameLayout) rootView, skipView, userPhotoImage);
    }
    // The message carries the id's package-qualified resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
