/*
 * Collects the fragment screen's views: a RecyclerView, a ProgressBar and four included
 * sub-layouts, each wrapped in its own binding. inflate creates the tree from
 * Layout.telveRenFragment and calls bind. bind walks the six IDs in order, binding each include as
 * soon as its view is found, and constructs the instance only at the end.
 */
package app.telveren.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;
import app.telveren.binding.ScrapItemBinding;

/**
 * Holds the views of Layout.telveRenFragment. Every field is non-null once bind returns, so
 * callers need no null checks.
 */
public final class TelveRenFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TitleIconBinding headerLayout;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Read from the itemLayout ID, the same ID that CollageFooterBinding stores as sideLayout. Both
   * wrap it in CollageItemBinding2.
   */
  @NonNull
  public final CollageItemBinding2 footerLayout;

  /**
   * Read from the ctaLayout ID, not from an ID named after this field.
   */
  @NonNull
  public final CollageCtaBinding sideLayout;

  @NonNull
  public final ScrapItemBinding bannerLayout;

  private TelveRenFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TitleIconBinding headerLayout,
      @NonNull ProgressBar progressBar, @NonNull CollageItemBinding2 footerLayout,
      @NonNull CollageCtaBinding sideLayout, @NonNull ScrapItemBinding bannerLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.headerLayout = headerLayout;
    this.progressBar = progressBar;
    this.footerLayout = footerLayout;
    this.sideLayout = sideLayout;
    this.bannerLayout = bannerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TelveRenFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(Layout.telveRenFragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TelveRenFragmentBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the exception below.
    int id;
    missingId: {
      id = TelveRenIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = TelveRenIds.headerLayout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // The include is bound straight after it is found, so an error inside TitleIconBinding.bind
      // propagates before progressBar and the later IDs are checked.
      TitleIconBinding binding_headerLayout = TitleIconBinding.bind(headerLayout);

      id = TelveRenIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = TelveRenIds.itemLayout;
      View footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }
      CollageItemBinding2 binding_footerLayout = CollageItemBinding2.bind(footerLayout);

      id = TelveRenIds.ctaLayout;
      View sideLayout = ViewBindings.findChildViewById(rootView, id);
      if (sideLayout == null) {
        break missingId;
      }
      CollageCtaBinding binding_sideLayout = CollageCtaBinding.bind(sideLayout);

      // bannerLayout is the last lookup, so its absence is reported only when the five lookups
      // before it, and their nested binds, all succeeded.
      id = TelveRenIds.bannerLayout;
      View bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }
      ScrapItemBinding binding_bannerLayout = ScrapItemBinding.bind(bannerLayout);

      // The root must be a ConstraintLayout. This cast runs only after all the lookups.
      return new TelveRenFragmentBinding((ConstraintLayout) rootView, recyclerView,
          binding_headerLayout, progressBar, binding_footerLayout, binding_sideLayout,
          binding_bannerLayout);
    }
    // id holds the ID that ended the block, so the message names the first missing view in lookup
    // order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
