/*
 * Holds typed references to the views of the carousel preview screen: a drag-to-dismiss container,
 * a progress bar and three text views, all under a ConstraintLayout root. An instance comes from
 * inflate, which builds the view tree from the layout and passes it to bind, or from bind on a
 * tree the caller already has. bind resolves every id and either returns a complete binding or
 * throws, so no field is ever null. All fields are final, so a binding keeps the same views for
 * its whole life.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.ElasticDragDismissLayout;

/**
 * View binding of the activity_template_carousel_preview layout.
 */
public final class ActivityTemplateCarouselPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ElasticDragDismissLayout dismissLayout;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView multiPagePreview;

  @NonNull
  public final TextView categoryName;

  @NonNull
  public final TextView ctaButton;

  /**
   * Private, so every instance is built by bind after each of these views has been found.
   */
  private ActivityTemplateCarouselPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ElasticDragDismissLayout dismissLayout, @NonNull ProgressBar loadingProgress, @NonNull TextView multiPagePreview, @NonNull TextView categoryName, @NonNull TextView ctaButton) {
    this.rootView = rootView;
    this.dismissLayout = dismissLayout;
    this.loadingProgress = loadingProgress;
    this.multiPagePreview = multiPagePreview;
    this.categoryName = categoryName;
    this.ctaButton = ctaButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateCarouselPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives no parent, so the root is neither attached nor given layout params from a parent; the
    // caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateCarouselPreviewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than the parent, while the parent still supplies layout params; with attachToParent true a
    // null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_template_carousel_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateCarouselPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.dismiss_layout;
      // Views are looked up in a fixed order and the search stops at the first gap, so later views
      // are never looked up.
      ElasticDragDismissLayout dismissLayout = ViewBindings.findChildViewById(rootView, id);
      if (dismissLayout == null) {
        break missingId;
      }
      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }
      id = R.id.multi_page_preview;
      TextView multiPagePreview = ViewBindings.findChildViewById(rootView, id);
      if (multiPagePreview == null) {
        break missingId;
      }
      id = R.id.category_name;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }
      id = R.id.cta_button;
      TextView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }
      // Throws ClassCastException if the given root is not a ConstraintLayout, even when every
      // child was found.
      return new ActivityTemplateCarouselPreviewBinding((ConstraintLayout) rootView, dismissLayout, loadingProgress, multiPagePreview, categoryName, ctaButton);
    }
    // Example: if dismiss_layout and loading_progress exist but multi_page_preview does not, id
    // still holds R.id.multi_page_preview here and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
