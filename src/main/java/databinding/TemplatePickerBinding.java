/*
 * Inflates or wraps the template picker screen: a ConstraintLayout holding the feed and search
 * views, two RecyclerViews, a progress bar, a constraint Group and an included no-internet block.
 * Both inflate overloads end in bind. bind finds nine children in a fixed order and turns the
 * no_internet view into its own TemplateNoInternetBinding on the way. It then either returns a
 * binding with every field set or throws naming the first absent id. The included block's root is
 * reached as noInternet.getRoot().
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import com.garviria.renrenex.content.template.view.TemplateSearchResultView;
import com.garviria.renrenex.editor.templatepicker.view.HalfTemplateSearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.editor.templatepicker.view.HalfTemplateFeedView;
import com.garviria.renrenex.editor.templatepicker.view.TemplateSearchBarView;
import com.garviria.renrenex.google_beta.R;
import databinding.TemplateNoInternetBinding;

/**
 * View binding of the template_picker layout.
 */
public final class TemplatePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HalfTemplateFeedView halfTemplateFeed;

  @NonNull
  public final RecyclerView fullTemplateRecyclerView;

  @NonNull
  public final TemplateSearchBarView searchBar;

  @NonNull
  public final TemplateNoInternetBinding noInternet;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RecyclerView recyclerSearching;

  @NonNull
  public final TemplateSearchResultView fullSearchResult;

  @NonNull
  public final HalfTemplateSearchView halfSearchResult;

  /**
   * A Group is a ConstraintLayout helper rather than a drawn view, yet bind requires its id like
   * any other, so a layout without search_result_group fails bind too.
   */
  @NonNull
  public final Group searchResultGroup;

  private TemplatePickerBinding(@NonNull ConstraintLayout rootView, @NonNull HalfTemplateFeedView halfTemplateFeed, @NonNull RecyclerView fullTemplateRecyclerView, @NonNull TemplateSearchBarView searchBar, @NonNull TemplateNoInternetBinding noInternet, @NonNull ProgressBar progressbar, @NonNull RecyclerView recyclerSearching,
      @NonNull TemplateSearchResultView fullSearchResult, @NonNull HalfTemplateSearchView halfSearchResult,
      @NonNull Group searchResultGroup) {
    this.rootView = rootView;
    this.halfTemplateFeed = halfTemplateFeed;
    this.fullTemplateRecyclerView = fullTemplateRecyclerView;
    this.searchBar = searchBar;
    this.noInternet = noInternet;
    this.progressbar = progressbar;
    this.recyclerSearching = recyclerSearching;
    this.fullSearchResult = fullSearchResult;
    this.halfSearchResult = halfSearchResult;
    this.searchResultGroup = searchResultGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatePickerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params. With attachToParent
    // true the parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.template_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id always holds the id being searched for, so on a break the message names that view.
    // Lookups follow field order, so only the first absent one is reported. For example,
    // half_template_feed is named even when search_bar is missing as well.
    missingId: {
      id = R.id.half_template_feed;
      HalfTemplateFeedView halfTemplateFeed = ViewBindings.findChildViewById(rootView, id);
      if (halfTemplateFeed == null) {
        break missingId;
      }
      id = R.id.full_template_recycler_view;
      RecyclerView fullTemplateRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fullTemplateRecyclerView == null) {
        break missingId;
      }
      id = R.id.search_bar;
      TemplateSearchBarView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      id = R.id.no_internet;
      // Found as a plain View because it is the root of an included layout; typed access comes
      // from the binding made on the next line.
      View noInternetView = ViewBindings.findChildViewById(rootView, id);
      if (noInternetView == null) {
        break missingId;
      }
      // Runs only after the null check above, since TemplateNoInternetBinding.bind checks nothing
      // and only casts. A no_internet root that is not a FrameLayout throws ClassCastException
      // here instead of the missing-view error.
      TemplateNoInternetBinding noInternet = TemplateNoInternetBinding.bind(noInternetView);
      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }
      id = R.id.recycler_searching;
      RecyclerView recyclerSearching = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSearching == null) {
        break missingId;
      }
      id = R.id.full_search_result;
      TemplateSearchResultView fullSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (fullSearchResult == null) {
        break missingId;
      }
      id = R.id.half_search_result;
      HalfTemplateSearchView halfSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (halfSearchResult == null) {
        break missingId;
      }
      id = R.id.search_result_group;
      Group searchResultGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchResultGroup == null) {
        break missingId;
      }
      // The root cast needs the layout's root to be a ConstraintLayout.
      return new TemplatePickerBinding((ConstraintLayout) rootView, halfTemplateFeed, fullTemplateRecyclerView, searchBar, noInternet, progressbar, recyclerSearching, fullSearchResult, halfSearchResult, searchResultGroup);
    }
    // getResourceName turns the int id back into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
