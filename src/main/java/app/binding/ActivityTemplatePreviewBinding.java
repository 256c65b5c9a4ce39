/*
 * Turns the activity_template_preview layout into a holder of typed view references. inflate
 * builds the view tree and, if asked, adds it to a parent, then passes the root to bind, which
 * looks up eight child views by id and casts each to its widget type. bind either returns a holder
 * with every field set or throws, so no caller ever gets a partly filled binding. getRoot hands
 * back the FrameLayout root for use as a content view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.ElasticDragDismissLayout;
import androidx.viewbinding.ViewBindings;

public final class ActivityTemplatePreviewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView bundleTitle;

  @NonNull
  public final AppCompatTextView ctaButton;

  @NonNull
  public final CardView ctaButtonCardView;

  @NonNull
  public final ElasticDragDismissLayout elasticDragDismissLayout;

  @NonNull
  public final AppCompatImageView handleBar;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final AppCompatTextView multiPagePreview;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityTemplatePreviewBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView bundleTitle, @NonNull AppCompatTextView ctaButton,
      @NonNull CardView ctaButtonCardView, @NonNull ElasticDragDismissLayout elasticDragDismissLayout,
      @NonNull AppCompatImageView handleBar, @NonNull ProgressBar loadingProgress,
      @NonNull AppCompatTextView multiPagePreview, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.bundleTitle = bundleTitle;
    this.ctaButton = ctaButton;
    this.ctaButtonCardView = ctaButtonCardView;
    this.elasticDragDismissLayout = elasticDragDismissLayout;
    this.handleBar = handleBar;
    this.loadingProgress = loadingProgress;
    this.multiPagePreview = multiPagePreview;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplatePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplatePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always refused here because the inflater would then return the parent rather
    // than the layout's root, which bind needs; passing parent still lets it build matching layout
    // params.
    View root = inflater.inflate(R.layout.activity_template_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplatePreviewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    // Lookups run in field order and the first null ends the block. For example, if bundleTitle
    // and ctaButton are found but ctaButtonCardView is not, id is R.id.ctaButtonCardView at the
    // break and the later five views are never looked up.
    missingId: {
      id = R.id.bundleTitle;
      AppCompatTextView bundleTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (bundleTitle == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      AppCompatTextView ctaButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.ctaButtonCardView;
      CardView ctaButtonCardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (ctaButtonCardView == null) {
        break missingId;
      }

      id = R.id.elasticDragDismissLayout;
      ElasticDragDismissLayout elasticDragDismissLayout =
          (ElasticDragDismissLayout) ViewBindings.findChildViewById(rootView, id);
      if (elasticDragDismissLayout == null) {
        break missingId;
      }

      id = R.id.handleBar;
      AppCompatImageView handleBar = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (handleBar == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.multi_page_preview;
      AppCompatTextView multiPagePreview = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (multiPagePreview == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the cast throws ClassCastException if the
      // layout's root is not a FrameLayout.
      return new ActivityTemplatePreviewBinding((FrameLayout) rootView, bundleTitle, ctaButton,
          ctaButtonCardView, elasticDragDismissLayout, handleBar, loadingProgress,
          multiPagePreview, recyclerView);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the missing view; an id unknown to these resources throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
