/*
 * Gives typed access to the full-screen player layout's root and five required child views.
 * Callers either use inflate, which inflates the layout and then binds it, or pass an already
 * inflated root to bind. bind looks up each child by ID in a fixed order and throws on the first
 * one missing, naming it by resource name. The root must be a FrameLayout, or the cast fails.
 */
package app.startfeed.ui;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.startfeed.StartFeedIds;
import com.garviria.renrenex.startfeed.StartFeedLayouts;
import com.garviria.renrenex.startfeed.fullscreenplayer.FullScreenControllerView;

public final class FullScreenPlayerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView coverImage;

  @NonNull
  public final FullScreenControllerView controllerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final AppCompatImageView thumbnailImage;

  private FullScreenPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView coverImage, @NonNull FullScreenControllerView controllerView,
      @NonNull ProgressBar progressBar, @NonNull TextureView textureView,
      @NonNull AppCompatImageView thumbnailImage) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.controllerView = controllerView;
    this.progressBar = progressBar;
    this.textureView = textureView;
    this.thumbnailImage = thumbnailImage;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root element's layout parameters are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullScreenPlayerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and adds the view by hand below, so the returned root is
    // the layout's own view, not the parent.
    View root = inflater.inflate(StartFeedLayouts.fullScreenPlayer, parent, false);
    // A non-null parent is required when attachToParent is true; with null, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenPlayerBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a null lookup breaks out with id still naming the missing view, for the
    // exception below.
    missingId: {
      id = StartFeedIds.coverImage;
      AppCompatImageView coverImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = StartFeedIds.controllerView;
      FullScreenControllerView controllerView = (FullScreenControllerView) ViewBindings.findChildViewById(rootView, id);
      if (controllerView == null) {
        break missingId;
      }

      id = StartFeedIds.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = StartFeedIds.textureView;
      TextureView textureView = (TextureView) ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = StartFeedIds.thumbnailImage;
      AppCompatImageView thumbnailImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      // Reached only when all five views were found.
      return new FullScreenPlayerBinding((FrameLayout) rootView, coverImage, controllerView,
          progressBar, textureView, thumbnailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
