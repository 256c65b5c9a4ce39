/*
 * Binds an existing hint layout that holds an action button, an image and a progress bar. There is
 * no inflate method, so callers inflate or include the layout themselves and pass its root to
 * bind. bind fails if any of the three views is missing.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.google_beta.R;

public final class HintViewBinding {
  /**
   * The root view, which must be a ConstraintLayout for bind's cast to succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button hintAction;

  @NonNull
  public final ImageView hintImage;

  @NonNull
  public final ProgressBar progressBar;

  private HintViewBinding(@NonNull ConstraintLayout rootView, @NonNull Button hintAction,
      @NonNull ImageView hintImage, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.hintAction = hintAction;
    this.hintImage = hintImage;
    this.progressBar = progressBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HintViewBinding bind(@NonNull final View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.hint_action;
      final Button hintAction = ViewBindings.findChildViewById(rootView, id);
      if (hintAction == null) {
        break missingId;
      }

      id = R.id.hint_image;
      final ImageView hintImage = ViewBindings.findChildViewById(rootView, id);
      if (hintImage == null) {
        break missingId;
      }

      id = R.id.progressbar;
      final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new HintViewBinding((ConstraintLayout) rootView, hintAction, hintImage, progressBar);
    }
    // If hint_action is found but hint_image is absent, id still equals R.id.hint_image here, so
    // the thrown message names that view.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
