/*
 * Binds the editor_loading_overlay tree: a FrameLayout root holding a MagicLoadingView and a
 * second view for the dialog's loading pieces. EditorLayoutBinding calls bind on the overlay child
 * it finds, so a missing child here fails while the whole editor layout is being bound.
 */
package app.multipage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.MagicLoadingView;

/**
 * View binding of the editor_loading_overlay layout.
 */
public final class EditorLoadingOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MagicLoadingView loadingView;

  @NonNull
  public final View dialogLoadingViews;

  /**
   * Only bind calls this, after both children were found.
   */
  private EditorLoadingOverlayBinding(@NonNull FrameLayout rootView, @NonNull MagicLoadingView loadingView,
      @NonNull View dialogLoadingViews) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.dialogLoadingViews = dialogLoadingViews;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The tree is inflated unattached and added below only when attachToParent is true; parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.editor_loading_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorLoadingOverlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.loading_view;
      MagicLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }
      id = R.id.dialog_loading_views;
      View dialogLoadingViews = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoadingViews == null) {
        break missingId;
      }
      // The root must be a FrameLayout. Inside the editor layout, that means the loading_overlay
      // view itself must be one, or the cast throws.
      return new EditorLoadingOverlayBinding((FrameLayout) rootView, loadingView, dialogLoadingViews);
    }
    // id holds whichever of the two lookups failed; loading_view is checked first, so it is the
    // one reported if both are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
