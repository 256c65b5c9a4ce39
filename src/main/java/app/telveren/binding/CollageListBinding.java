/*
 * Binds the collage list screen, a ConstraintLayout root holding a RecyclerView and an included
 * percent-based header. inflate creates it from Layout.collageList. bind finds the RecyclerView
 * first, then the percentLayout view, which it wraps through PercentLayoutBinding.bind before
 * building the instance.
 */
package app.telveren.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;

public final class CollageListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final PercentLayoutBinding headerLayout;

  private CollageListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull PercentLayoutBinding headerLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.headerLayout = headerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout.collageList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollageListBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the exception below.
    int id;
    missingId: {
      id = TelveRenIds.recyclerView;
      // TelveRenFragmentBinding reads the same recyclerView ID. Each binding searches only under
      // its own rootView.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = TelveRenIds.percentLayout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // PercentLayoutBinding.bind casts this view to PercentRelativeLayout. The percentLayout view
      // must be of that type, or a ClassCastException propagates from here.
      PercentLayoutBinding binding_headerLayout = PercentLayoutBinding.bind(headerLayout);

      return new CollageListBinding((ConstraintLayout) rootView, recyclerView, binding_headerLayout
          );
    }
    // Reached only through a break. If recyclerView was absent, percentLayout is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
