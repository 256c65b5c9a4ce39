/*
 * Binds the multi_page layout: two RecyclerViews, delete and duplicate image buttons, a background
 * view, and an included top bar wrapped in its own MultiPageTopBarBinding. inflate creates the
 * tree and passes it to bind. bind looks up the children in order and delegates the top bar to
 * MultiPageTopBarBinding.bind before checking the background. The finished binding holds the
 * nested binding, so callers reach the top bar views through topBar.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;
import databinding.MultiPageTopBarBinding;

/**
 * View binding of the multi_page layout.
 */
public final class MultiPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView previewPager;

  @NonNull
  public final RecyclerView recyclerPageThumbnail;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final ImageView btnDuplicate;

  /**
   * A nested binding, not a view. Its root is the top_bar view, and its own fields hold that bar's
   * children.
   */
  @NonNull
  public final MultiPageTopBarBinding topBar;

  @NonNull
  public final View previewBackground;

  private MultiPageBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView previewPager, @NonNull RecyclerView recyclerPageThumbnail, @NonNull ImageView btnDelete, @NonNull ImageView btnDuplicate, @NonNull MultiPageTopBarBinding topBar, @NonNull View previewBackground) {
    this.rootView = rootView;
    this.previewPager = previewPager;
    this.recyclerPageThumbnail = recyclerPageThumbnail;
    this.btnDelete = btnDelete;
    this.btnDuplicate = btnDuplicate;
    this.topBar = topBar;
    this.previewBackground = previewBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiPageBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, then added by hand when attachToParent is true; a null parent in that
    // case fails at addView.
    View root = inflater.inflate(R.layout.multi_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // With several children missing, only the first in this order is named, since each break
      // leaves the block while id still holds the failing lookup.
      id = R.id.preview_pager;
      RecyclerView previewPager = ViewBindings.findChildViewById(rootView, id);
      if (previewPager == null) {
        break missingId;
      }
      id = R.id.recycler_page_thumbnail;
      RecyclerView recyclerPageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPageThumbnail == null) {
        break missingId;
      }
      id = R.id.btn_delete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }
      id = R.id.btn_duplicate;
      ImageView btnDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (btnDuplicate == null) {
        break missingId;
      }
      id = R.id.top_bar;
      View topBarView = ViewBindings.findChildViewById(rootView, id);
      if (topBarView == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException when a top bar child is missing. That
      // message names the nested id, for example btn_left, and preview_background is then never
      // checked.
      MultiPageTopBarBinding topBar = MultiPageTopBarBinding.bind(topBarView);
      id = R.id.preview_background;
      View previewBackground = ViewBindings.findChildViewById(rootView, id);
      if (previewBackground == null) {
        break missingId;
      }
      // Reached only after every lookup and the nested bind succeeded; rootView must be a
      // ConstraintLayout or the cast throws.
      return new MultiPageBinding((ConstraintLayout) rootView, previewPager, recyclerPageThumbnail, btnDelete, btnDuplicate, topBar, previewBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
