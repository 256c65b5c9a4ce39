/*
 * Binds the web-photos screen layout fragment_web_photos, a ConstraintLayout with a bottom banner
 * and its image and text, a feed list container, a photo grid, a suggestion list, a
 * related-keywords list, a progress bar, a no-internet warning bar, a result container, a shadow
 * view and two state hints. inflate builds the layout and forwards the root to bind, which finds
 * thirteen children and wraps the empty and no-internet hint containers in their own bindings.
 * Every public field is final and set once, so each instance maps names to views of one inflated
 * tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import binding.IconLabelBinding;
import ui.binding.TextImageBinding;
import com.garviria.renrenex.google_beta.R;
import com.garviria.renrenex.view.BottomBannerLayout;
import com.garviria.widget.view.NoInternetWarningBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public final class WebPhotosBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBannerLayout banner;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final TextView bannerText;

  /**
   * emptyHint and noInternetHint hold binding objects, not views; they are built from the views
   * with ids empty_hint_container and no_internet_hint_container.
   */
  @NonNull
  public final TextImageBinding emptyHint;

  @NonNull
  public final ConstraintLayout feedListContainer;

  /**
   * photosGrid comes from the id gridview_photos and progressBar from progressbar_collages, so
   * search the layout by those ids, not by field names.
   */
  @NonNull
  public final SuperRecyclerView photosGrid;

  @NonNull
  public final IconLabelBinding noInternetHint;

  @NonNull
  public final NoInternetWarningBar noInternetWarning;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView relatedKeywords;

  @NonNull
  public final RelativeLayout resultContainer;

  @NonNull
  public final View shadow;

  @NonNull
  public final SuperRecyclerView suggestionList;

  private WebPhotosBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBannerLayout banner,
      @NonNull ImageView bannerImage, @NonNull TextView bannerText,
      @NonNull TextImageBinding emptyHint, @NonNull ConstraintLayout feedListContainer,
      @NonNull SuperRecyclerView photosGrid, @NonNull IconLabelBinding noInternetHint,
      @NonNull NoInternetWarningBar noInternetWarning, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView relatedKeywords, @NonNull RelativeLayout resultContainer,
      @NonNull View shadow, @NonNull SuperRecyclerView suggestionList) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerImage = bannerImage;
    this.bannerText = bannerText;
    this.emptyHint = emptyHint;
    this.feedListContainer = feedListContainer;
    this.photosGrid = photosGrid;
    this.noInternetHint = noInternetHint;
    this.noInternetWarning = noInternetWarning;
    this.progressBar = progressBar;
    this.relatedKeywords = relatedKeywords;
    this.resultContainer = resultContainer;
    this.shadow = shadow;
    this.suggestionList = suggestionList;
  }

  // viewBinding.getRoot() returns the root layout .
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebPhotosBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; the root joins it solely through
    // the addView below, and that call throws a NullPointerException when attachToParent is true
    // and parent is null.
    View root = inflater.inflate(R.layout.fragment_web_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebPhotosBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // Lookups follow alphabetical id order, not the constructor's parameter order, so when several
    // views are missing the message names the alphabetically first id.
    missingId: {
      id = R.id.banner;
      BottomBannerLayout banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner_image;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.banner_text;
      TextView bannerText = ViewBindings.findChildViewById(rootView, id);
      if (bannerText == null) {
        break missingId;
      }

      id = R.id.empty_hint_container;
      View emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }
      // TextImageBinding.bind runs before the remaining lookups, so if it throws, that failure
      // surfaces before a missing feed_list_container or any later id is reported.
      TextImageBinding binding_emptyHint = TextImageBinding.bind(emptyHint);

      id = R.id.feed_list_container;
      ConstraintLayout feedListContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedListContainer == null) {
        break missingId;
      }

      id = R.id.gridview_photos;
      SuperRecyclerView photosGrid = ViewBindings.findChildViewById(rootView, id);
      if (photosGrid == null) {
        break missingId;
      }

      id = R.id.no_internet_hint_container;
      View noInternetHint = ViewBindings.findChildViewById(rootView, id);
      if (noInternetHint == null) {
        break missingId;
      }
      IconLabelBinding binding_noInternetHint = IconLabelBinding.bind(noInternetHint);

      id = R.id.no_internet_warning;
      NoInternetWarningBar noInternetWarning = ViewBindings.findChildViewById(rootView, id);
      if (noInternetWarning == null) {
        break missingId;
      }

      id = R.id.progressbar_collages;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.related_keywords;
      RecyclerView relatedKeywords = ViewBindings.findChildViewById(rootView, id);
      if (relatedKeywords == null) {
        break missingId;
      }

      id = R.id.result_container;
      RelativeLayout resultContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultContainer == null) {
        break missingId;
      }

      id = R.id.shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.suggestion_list;
      // suggestionList and photosGrid share the SuperRecyclerView type but are separate views
      // found under different ids.
      SuperRecyclerView suggestionList = ViewBindings.findChildViewById(rootView, id);
      if (suggestionList == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; this cast runs only after all thirteen lookups
      // succeed.
      return new WebPhotosBinding((ConstraintLayout) rootView, banner, bannerImage, bannerText,
          binding_emptyHint, feedListContainer, photosGrid, binding_noInternetHint,
          noInternetWarning, progressBar, relatedKeywords, resultContainer, shadow, suggestionList);
    }
    // For a missing shadow view, id still holds R.id.shadow here, and the message ends with that
    // id's full resource name, of the form package:id/shadow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
