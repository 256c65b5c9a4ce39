/*
 * Ties the views of the fragment_home layout to typed fields. inflate builds the layout and hands
 * its root to bind, which looks up four required children in turn, wraps the two included ones in
 * their own bindings and throws naming the first id it cannot find. The fields are final and set
 * only in the private constructor, so a HomeBinding exists only with all four views present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.google_beta.R;

/**
 * Binding for the Create page of the home hub: the header (menu, wordmark, VIP badge), the feed
 * list, the loading cover and the bottom bar (create, my collages, store).
 */
public final class HomeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MenuHeaderBinding toolBar;

  @NonNull
  public final RecyclerView listContainer;

  @NonNull
  public final View loadingView;

  @NonNull
  public final MainMenuBinding bottomBar;

  private HomeBinding(@NonNull ConstraintLayout rootView, @NonNull MenuHeaderBinding toolBar,
      @NonNull RecyclerView listContainer, @NonNull View loadingView,
      @NonNull MainMenuBinding bottomBar) {
    this.rootView = rootView;
    this.toolBar = toolBar;
    this.listContainer = listContainer;
    this.loadingView = loadingView;
    this.bottomBar = bottomBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view afterwards, so the returned root is the
    // layout's own root, not the parent, and bind can search it.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first missing view's
    // id.
    missingId: {
      id = R.id.home_tool_bar;
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      // The found header view is passed to MenuHeaderBinding.bind to build the binding of its own
      // views.
      MenuHeaderBinding binding_toolBar = MenuHeaderBinding.bind(toolBar);

      id = R.id.list_container;
      RecyclerView listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.loading_view;
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.home_bottom_bar;
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      MainMenuBinding binding_bottomBar = MainMenuBinding.bind(bottomBar);

      // Casts the root to ConstraintLayout; a root of any other type makes bind throw
      // ClassCastException.
      return new HomeBinding((ConstraintLayout) rootView, binding_toolBar, listContainer,
          loadingView, binding_bottomBar);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
