/*
 * Inflates or binds a template search screen made of a result RecyclerView, an included toolbar
 * section, an offline warning bar and a search-results view. inflate creates the tree, attaches it
 * only on request and then calls bind. bind resolves the children in order and runs
 * ProgressBinding.bind on the included toolbar root as soon as that root is found. It constructs
 * the binding only once every lookup has succeeded.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import binding.ProgressBinding;

import com.garviria.renrenex.content.template.view.TemplateSearchResultView;
import com.garviria.widget.view.NoInternetWarningBar;

public final class TemplateSearchBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView resultList;

  /**
   * Holds a nested binding rather than a view; it is created by ProgressBinding.bind on the view
   * found under toolbarSection.
   */
  @NonNull
  public final ProgressBinding toolbarSection;

  @NonNull
  public final NoInternetWarningBar offlineBar;

  @NonNull
  public final TemplateSearchResultView searchResults;

  private TemplateSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView resultList, @NonNull ProgressBinding toolbarSection,
      @NonNull NoInternetWarningBar offlineBar,
      @NonNull TemplateSearchResultView searchResults) {
    this.rootView = rootView;
    this.resultList = resultList;
    this.toolbarSection = toolbarSection;
    this.offlineBar = offlineBar;
    this.searchResults = searchResults;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Attaching is done by a separate addView, so parent must be non-null when attachToParent is
   * true.
   */
  @NonNull
  public static TemplateSearchBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(res.LayoutIds.templateSearch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSearchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, reporting its ID.
    int id;
    missingId: {
      id = res.ViewIds.resultList;
      RecyclerView resultList = ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      id = res.ViewIds.toolbarSection;
      View toolbarSection = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSection == null) {
        break missingId;
      }
      // Any exception from the nested bind escapes directly, leaving offlineBar and searchResults
      // unchecked.
      ProgressBinding toolbarSectionBinding = ProgressBinding.bind(toolbarSection);

      id = res.ViewIds.offlineBar;
      NoInternetWarningBar offlineBar = ViewBindings.findChildViewById(rootView, id);
      if (offlineBar == null) {
        break missingId;
      }

      id = res.ViewIds.searchResults;
      // Custom view classes are matched by the cast at assignment, so a different class under this
      // ID fails with ClassCastException rather than the missing-view error.
      TemplateSearchResultView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      return new TemplateSearchBinding((ConstraintLayout) rootView, resultList,
          toolbarSectionBinding, offlineBar, searchResults);
    }
    // id names the lookup that returned null when this line is reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
