/*
 * Binds the three child views of the activity_photos layout, a SuperRecyclerView, a
 * CustomFontToolbar and a ViewSwitcher, under a LinearLayout root. The inflate overloads inflate
 * the layout and pass the root to bind, which requires each child before building the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.CustomFontToolbar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import androidx.viewbinding.ViewBindings;

public final class ActivityPhotosBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SuperRecyclerView gridviewPhotos;

  /**
   * Found under the ID tool_bar, not toolbar, so a missing-view message for this field names
   * tool_bar.
   */
  @NonNull
  public final CustomFontToolbar toolbar;

  @NonNull
  public final ViewSwitcher viewswitcher;

  private ActivityPhotosBinding(@NonNull LinearLayout rootView,
      @NonNull SuperRecyclerView gridviewPhotos, @NonNull CustomFontToolbar toolbar,
      @NonNull ViewSwitcher viewswitcher) {
    this.rootView = rootView;
    this.gridviewPhotos = gridviewPhotos;
    this.toolbar = toolbar;
    this.viewswitcher = viewswitcher;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotosBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is left false so the layout root is returned; parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_photos, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotosBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // The first missing child in the order gridview_photos, tool_bar, viewswitcher is the one
    // reported.
    missingId: {
      id = R.id.gridview_photos;
      SuperRecyclerView gridviewPhotos = ViewBindings.findChildViewById(rootView, id);
      if (gridviewPhotos == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      CustomFontToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewswitcher;
      ViewSwitcher viewswitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewswitcher == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout, or the cast throws ClassCastException.
      return new ActivityPhotosBinding((LinearLayout) rootView, gridviewPhotos, toolbar,
          viewswitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
