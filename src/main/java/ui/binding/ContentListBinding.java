/*
 * Inflates or binds a content-list layout holding three progress bars, an empty-state FrameLayout,
 * a RecyclerView and three included sections. Each included section is bound through its own
 * binding class. inflate creates the view tree, optionally attaches it to the parent and then
 * delegates to bind. bind resolves the children in order, calling the nested bind methods as each
 * included root is found, and passes everything to the private constructor. If any lookup or
 * nested bind fails, the error propagates and no instance is produced.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import binding.IconLabelBinding;
import binding.IconLabelButtonBinding;

public final class ContentListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar headerProgress;

  @NonNull
  public final IconLabelBinding headerSection;

  @NonNull
  public final IconLabelButtonBinding filterSection;

  @NonNull
  public final TextPairBinding searchHeader;

  @NonNull
  public final ProgressBar footerProgress;

  @NonNull
  public final FrameLayout emptyContainer;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final RecyclerView itemList;

  private ContentListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar headerProgress, @NonNull IconLabelBinding headerSection,
      @NonNull IconLabelButtonBinding filterSection, @NonNull TextPairBinding searchHeader,
      @NonNull ProgressBar footerProgress, @NonNull FrameLayout emptyContainer,
      @NonNull ProgressBar loadingIndicator, @NonNull RecyclerView itemList) {
    this.rootView = rootView;
    this.headerProgress = headerProgress;
    this.headerSection = headerSection;
    this.filterSection = filterSection;
    this.searchHeader = searchHeader;
    this.footerProgress = footerProgress;
    this.emptyContainer = emptyContainer;
    this.loadingIndicator = loadingIndicator;
    this.itemList = itemList;
  }

  /**
   * Returns the view given to bind, or produced by inflate, typed as ConstraintLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing parent while inflating with attachToParent false lets the inflater derive layout
   * params from the parent without adding the view; the add happens afterwards only when asked, so
   * parent may be null only when attachToParent is false.
   */
  @NonNull
  public static ContentListBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(res.LayoutIds.contentList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a required view is missing the exception is thrown with
    // the root already attached to the parent.
    return bind(root);
  }

  @NonNull
  public static ContentListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, reporting its ID.
    int id;
    missingId: {
      id = res.ViewIds.headerProgress;
      ProgressBar headerProgress = ViewBindings.findChildViewById(rootView, id);
      if (headerProgress == null) {
        break missingId;
      }

      // Included layouts are found as plain Views and passed to their own binding's bind right
      // away; any exception that bind throws propagates before filterSection and the later IDs are
      // looked up.
      id = res.ViewIds.headerSection;
      View headerSection = ViewBindings.findChildViewById(rootView, id);
      if (headerSection == null) {
        break missingId;
      }
      IconLabelBinding headerSectionBinding = IconLabelBinding.bind(headerSection);

      id = res.ViewIds.filterSection;
      View filterSection = ViewBindings.findChildViewById(rootView, id);
      if (filterSection == null) {
        break missingId;
      }
      IconLabelButtonBinding filterSectionBinding = IconLabelButtonBinding.bind(filterSection);

      id = res.ViewIds.searchHeader;
      View searchHeader = ViewBindings.findChildViewById(rootView, id);
      if (searchHeader == null) {
        break missingId;
      }
      // TextPairBinding.bind needs this included root to be a ConstraintLayout holding
      // pairTitleText and subtitleText, otherwise it throws here.
      TextPairBinding searchHeaderBinding = TextPairBinding.bind(searchHeader);

      id = res.ViewIds.footerProgress;
      ProgressBar footerProgress = ViewBindings.findChildViewById(rootView, id);
      if (footerProgress == null) {
        break missingId;
      }

      id = res.ViewIds.emptyContainer;
      FrameLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = res.ViewIds.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // The itemList field comes from the contentItemList ID, and that ID name is what appears in
      // the error.
      id = res.ViewIds.contentItemList;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      return new ContentListBinding((ConstraintLayout) rootView, headerProgress,
          headerSectionBinding, filterSectionBinding, searchHeaderBinding, footerProgress,
          emptyContainer, loadingIndicator, itemList);
    }
    // id still holds the lookup that returned null when control falls out of the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
