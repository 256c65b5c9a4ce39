/*
 * Inflates or wraps the recycler_panel layout, a ConstraintLayout root with one required
 * RecyclerView child. inflate hands the new tree to bind. bind finds the child by id and returns a
 * binding, or throws a NullPointerException naming the id when the child is absent.
 */
package textpicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.textpicker.MenuAction;
import com.garviria.renrenex.textpicker.TwoFingerGestureFactory;

/**
 * View binding for {@code layout/recycler_panel}.
 */
public final class RecyclerPanelBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  private final ConstraintLayout rootView;

  private RecyclerPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerPanelBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent gives only layout params; the addView below then needs a
    // non-null parent.
    View root = inflater.inflate(MenuAction.recycler_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerPanelBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup so that, after the break, the code below can turn it into a
    // resource name for the message.
    missingId: {
      id = TwoFingerGestureFactory.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new RecyclerPanelBinding((ConstraintLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
