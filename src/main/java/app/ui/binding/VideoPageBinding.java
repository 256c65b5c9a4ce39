/*
 * Binds an existing view tree rooted at a ConstraintLayout that holds a VideoView, an image view,
 * a CardView and two plain views. There is no inflate method here, so the caller must supply the
 * root to bind. bind resolves five children by id and throws naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.ids.AnimationEvaluator;
import androidx.viewbinding.ViewBindings;

public final class VideoPageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View topView;

  @NonNull
  public final View bottomView;

  @NonNull
  public final AppCompatImageView thumbnailImage;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final VideoView videoView;

  private VideoPageBinding(@NonNull ConstraintLayout rootView, @NonNull View topView,
      @NonNull View bottomView, @NonNull AppCompatImageView thumbnailImage,
      @NonNull CardView cardView, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.topView = topView;
    this.bottomView = bottomView;
    this.thumbnailImage = thumbnailImage;
    this.cardView = cardView;
    this.videoView = videoView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order topView, bottomView, thumbnailImage, cardView, videoView. If
    // cardView and videoView are both absent, the message names cardView.
    missingId: {
      id = AnimationEvaluator.topView;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = AnimationEvaluator.bottomView;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = AnimationEvaluator.thumbnailImage;
      AppCompatImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = AnimationEvaluator.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = AnimationEvaluator.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // rootView must be the layout root; anything other than a ConstraintLayout throws
      // ClassCastException at this cast.
      return new VideoPageBinding((ConstraintLayout) rootView, topView, bottomView, thumbnailImage,
          cardView, videoView);
    }
    // Reached only via a break, with id still set to the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
