/*
 * Wraps the recycler_list layout, whose root is itself a RecyclerViewWithTopSeparator, so no child
 * lookup is done. inflate builds the tree, and bind casts the root and stores that same view as
 * both rootView and recyclerView.
 */
package textpicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.garviria.renrenex.textpicker.MenuAction;
import com.garviria.widget.RecyclerViewWithTopSeparator;

/**
 * View binding for {@code layout/recycler_list}.
 */
public final class RecyclerListBinding {
  @NonNull
  public final RecyclerViewWithTopSeparator recyclerView;

  @NonNull
  private final RecyclerViewWithTopSeparator rootView;

  private RecyclerListBinding(@NonNull RecyclerViewWithTopSeparator rootView,
      @NonNull RecyclerViewWithTopSeparator recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; with attachToParent true, the parent must be
    // non-null for addView.
    View root = inflater.inflate(MenuAction.recycler_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerListBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is of another class; the layout needs no child id for
    // this view because the root itself is used.
    RecyclerViewWithTopSeparator view = (RecyclerViewWithTopSeparator) rootView;
    RecyclerViewWithTopSeparator recyclerView = view;
    return new RecyclerListBinding((RecyclerViewWithTopSeparator) rootView, recyclerView);
  }
}
