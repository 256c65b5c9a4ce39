/*
 * Binds the template-category screen layout fragment_template_category: a FrameLayout root holding
 * a SuperRecyclerView of categories, a feed list container, a progress bar and three state hints
 * for the empty, no-internet and error cases. Each hint container is first looked up as a plain
 * view and then wrapped by another binding's bind, so those fields are bindings rather than views.
 * The one-argument inflate delegates to the three-argument one, and both end in bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import binding.IconLabelBinding;
import binding.IconLabelButtonBinding;
import com.garviria.renrenex.google_beta.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public final class TemplateCategoryBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final SuperRecyclerView categoriesList;

  /**
   * Built from the view with id empty_hint_container, so its button, image and text are reached
   * through this field's own fields.
   */
  @NonNull
  public final HintViewBinding2 emptyHint;

  @NonNull
  public final FrameLayout feedListContainer;

  @NonNull
  public final IconLabelBinding noInternetHint;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final IconLabelButtonBinding somethingWrongHint;

  /**
   * container is the root FrameLayout again, the same object getRoot returns, stored under a
   * second name.
   */
  @NonNull
  public final FrameLayout container;

  private TemplateCategoryBinding(@NonNull FrameLayout rootLayout,
      @NonNull SuperRecyclerView categoriesList, @NonNull HintViewBinding2 emptyHint,
      @NonNull FrameLayout feedListContainer, @NonNull IconLabelBinding noInternetHint,
      @NonNull ProgressBar progressBar, @NonNull IconLabelButtonBinding somethingWrongHint,
      @NonNull FrameLayout container) {
    this.rootLayout = rootLayout;
    this.categoriesList = categoriesList;
    this.emptyHint = emptyHint;
    this.feedListContainer = feedListContainer;
    this.noInternetHint = noInternetHint;
    this.progressBar = progressBar;
    this.somethingWrongHint = somethingWrongHint;
    this.container = container;
  }

  // viewBinding.getRoot() returns the root layout .
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TemplateCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false yields an unattached root that gets no layout params from
    // any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateCategoryBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_template_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateCategoryBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // The field categoriesList comes from the id collage_categories_list, and progressBar below
      // from progressbar_collages, so field names and ids differ here.
      id = R.id.collage_categories_list;
      SuperRecyclerView categoriesList = ViewBindings.findChildViewById(rootView, id);
      if (categoriesList == null) {
        break missingId;
      }

      id = R.id.empty_hint_container;
      View emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }
      // The nested bind runs before the later lookups; if the empty-hint view lacks hint_action,
      // hint_image or hint_text, HintViewBinding2 throws its own exception naming that inner id,
      // and it also casts the container to PercentRelativeLayout.
      HintViewBinding2 binding_emptyHint = HintViewBinding2.bind(emptyHint);

      id = R.id.feed_list_container;
      FrameLayout feedListContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedListContainer == null) {
        break missingId;
      }

      id = R.id.no_internet_hint_container;
      View noInternetHint = ViewBindings.findChildViewById(rootView, id);
      if (noInternetHint == null) {
        break missingId;
      }
      IconLabelBinding binding_noInternetHint = IconLabelBinding.bind(noInternetHint);

      id = R.id.progressbar_collages;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.somethingWrongLayout;
      View somethingWrongHint = ViewBindings.findChildViewById(rootView, id);
      if (somethingWrongHint == null) {
        break missingId;
      }
      IconLabelButtonBinding binding_somethingWrongHint = IconLabelButtonBinding.bind(somethingWrongHint);

      FrameLayout container = (FrameLayout) rootView;

      return new TemplateCategoryBinding((FrameLayout) rootView, categoriesList, binding_emptyHint,
          feedListContainer, binding_noInternetHint, progressBar, binding_somethingWrongHint,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
