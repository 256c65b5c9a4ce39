/*
 * Inflates or wraps the half_template_search layout and exposes its views as fields: a
 * ConstraintLayout with a RecyclerView, a back button, a category title and the title's container.
 * Its only inflate overload takes a parent and an attach flag and ends in bind. bind finds the
 * four children by their camelCase ids in order and throws naming the first absent one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the half_template_search layout: the template picker's search results, one
 * category at a time.
 */
public final class TemplateSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View backButton;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final View titleContainer;

  private TemplateSearchBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView recyclerView, @NonNull View backButton, @NonNull TextView categoryTitle, @NonNull View titleContainer) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.backButton = backButton;
    this.categoryTitle = categoryTitle;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSearchBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, which may be null, is used only for layout params; attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.half_template_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is set before each lookup, so a break reports that view. With recyclerView present but
    // backButton and categoryTitle absent, the message names backButton.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.backButton;
      View backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      id = R.id.categoryTitle;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }
      id = R.id.titleContainer;
      View titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }
      // Reached only when all four lookups succeed; the cast needs the layout's root to be a
      // ConstraintLayout, or ClassCastException follows.
      return new TemplateSearchBinding((ConstraintLayout) rootView, recyclerView, backButton, categoryTitle, titleContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
