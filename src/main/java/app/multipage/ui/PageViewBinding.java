/*
 * Holds an inflated layout's root and five required child views, so callers get typed references
 * without repeated lookups. bind looks up each view by ID in a fixed order and fails on the first
 * one that is missing. The root must itself be a ConstraintLayout, or the cast throws
 * ClassCastException.
 */
package app.multipage.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.multipage.LayerAction;
import com.garviria.widget.view.MagicLoadingView;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class PageViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group group;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MagicLoadingView loadingView;

  @NonNull
  public final ImageView imageView;

  private PageViewBinding(@NonNull ConstraintLayout rootView, @NonNull Group group,
      @NonNull ProgressBar progressBar, @NonNull TextView titleText,
      @NonNull MagicLoadingView loadingView, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.group = group;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.loadingView = loadingView;
    this.imageView = imageView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageViewBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any null lookup breaks out with id still holding the missing view's ID, which
    // the exception below then names.
    missingId: {
      id = LayerAction.group;
      Group group = (Group) ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = LayerAction.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = LayerAction.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = LayerAction.loadingView;
      MagicLoadingView loadingView = (MagicLoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = LayerAction.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed.
      return new PageViewBinding((ConstraintLayout) rootView, group, progressBar, titleText,
          loadingView, imageView);
    }
    // getResourceName turns the numeric ID back into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
