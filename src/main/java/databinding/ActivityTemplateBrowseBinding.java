/*
 * Holds typed references to the eight views of the activity_template_browse layout. inflate builds
 * the layout and hands the root to bind, which finds each view among the root's children in a
 * fixed order, stops at the first one absent and reports its id in a NullPointerException; only a
 * full set reaches the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the activity_template_browse layout.
 */
public final class ActivityTemplateBrowseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout found below the root, distinct from rootView, since the lookup never
   * matches the root itself.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final View serverMaintenanceView;

  @NonNull
  public final View categoryListButton;

  @NonNull
  public final View backButton;

  @NonNull
  public final View searchButton;

  @NonNull
  public final View feedSearchButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View categoryListPage;

  private ActivityTemplateBrowseBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout rootLayout, @NonNull View serverMaintenanceView, @NonNull View categoryListButton, @NonNull View backButton, @NonNull View searchButton, @NonNull View feedSearchButton, @NonNull RecyclerView recyclerView, @NonNull View categoryListPage) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.serverMaintenanceView = serverMaintenanceView;
    this.categoryListButton = categoryListButton;
    this.backButton = backButton;
    this.searchButton = searchButton;
    this.feedSearchButton = feedSearchButton;
    this.recyclerView = recyclerView;
    this.categoryListPage = categoryListPage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateBrowseBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToParent false and added by hand only when asked; parent still gives
    // layout params, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_template_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateBrowseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id tracks the lookup in progress, so a break leaves it on the failed one; with search_button
    // and recycler_view both absent, only search_button is reported.
    missingId: {
      // If rootView is not a ViewGroup it has no children, so this first lookup fails and
      // root_layout is the id reported.
      id = R.id.root_layout;
      ConstraintLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }
      id = R.id.server_maintenance_view;
      View serverMaintenanceView = ViewBindings.findChildViewById(rootView, id);
      if (serverMaintenanceView == null) {
        break missingId;
      }
      id = R.id.category_list_button;
      View categoryListButton = ViewBindings.findChildViewById(rootView, id);
      if (categoryListButton == null) {
        break missingId;
      }
      id = R.id.back_button;
      View backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      id = R.id.search_button;
      View searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }
      id = R.id.feed_search_button;
      View feedSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (feedSearchButton == null) {
        break missingId;
      }
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.category_list_page;
      View categoryListPage = ViewBindings.findChildViewById(rootView, id);
      if (categoryListPage == null) {
        break missingId;
      }
      // Runs only when all eight views were found; the cast throws ClassCastException for a root
      // that is not a ConstraintLayout.
      return new ActivityTemplateBrowseBinding((ConstraintLayout) rootView, rootLayout, serverMaintenanceView, categoryListButton, backButton, searchButton, feedSearchButton, recyclerView, categoryListPage);
    }
    // getResourceName yields the package-qualified name for the message; an id unknown to the
    // resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
