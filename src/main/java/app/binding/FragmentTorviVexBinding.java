/*
 * Binds a layout with a ConstraintLayout root and a single RecyclerView child; bind either returns
 * both or throws naming the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.google_beta.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentTorviVexBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held under the name photoGrid but found by R.id.gridview_photos.
   */
  @NonNull
  public final RecyclerView photoGrid;

  private FragmentTorviVexBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView photoGrid) {
    this.rootView = rootView;
    this.photoGrid = photoGrid;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTorviVexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout inflated is R.layout.fragment_grid_picker, whose name does not match this class,
    // so edits to that XML affect this binding.
    View root = inflater.inflate(R.layout.fragment_grid_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTorviVexBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.gridview_photos;
      RecyclerView photoGrid = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (photoGrid == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout at the top of the layout, else
      // ClassCastException.
      return new FragmentTorviVexBinding((ConstraintLayout) rootView, photoGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resource name, for example when gridview_photos is
    // removed from the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
