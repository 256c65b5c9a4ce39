/*
 * Holds typed references to a progress bar, a back button image and a title text view under the
 * ConstraintLayout root of the content category layout. inflate builds the layout and passes the
 * root to bind, which checks the three ids in order. bind either returns a binding with every
 * field set or throws a NullPointerException naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the content_category layout.
 */
public final class ContentCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView titleView;

  /**
   * Private so that instances come only from bind, which has found each view first.
   */
  private ContentCategoryBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar loadingProgress, @NonNull ImageView backButton, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.loadingProgress = loadingProgress;
    this.backButton = backButton;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCategoryBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here; the root is attached by hand below, and a null
    // parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.content_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentCategoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run loading_progress, back_button, title_view; the first null one ends the search.
      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      // Throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new ContentCategoryBinding((ConstraintLayout) rootView, loadingProgress, backButton, titleView);
    }
    // Example: if loading_progress exists but back_button does not, id holds R.id.back_button and
    // the message names it; title_view is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
