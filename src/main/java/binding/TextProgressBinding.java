/*
 * Gives typed access to a layout with a title text, a subtitle text and a progress bar under a
 * ConstraintLayout root. inflate builds the views from the layout resource and passes the root to
 * bind, which finds the three children by ID. The layout field holds the root itself.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import resources.LayoutResources;
import resources.ResourceIds;

public final class TextProgressBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ProgressBar progress;

  private TextProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText,
      @NonNull ConstraintLayout layout, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.layout = layout;
    this.progress = progress;
  }

  /**
   * The inflater is asked not to attach. The root is added to parent afterwards only if
   * attachToParent is true, and that path needs a non-null parent.
   */
  @NonNull
  public static TextProgressBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.textProgress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextProgressBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so the first null breaks out with id naming that view. A
    // missing subtitle yields the resource name of ResourceIds.subtitleText, and the progress bar
    // is never searched.
    missingId: {
      id = ResourceIds.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.subtitleText;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root is cast before the progress lookup. A root that is not a ConstraintLayout
      // therefore throws ClassCastException even when the progress bar would also be missing.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ResourceIds.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new TextProgressBinding((ConstraintLayout) rootView, titleText, subtitleText, layout,
          progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
