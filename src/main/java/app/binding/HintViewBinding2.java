/*
 * Wraps an inflated hint layout, a PercentRelativeLayout holding a button, an image and a text
 * view, in an object whose final fields point at those three children. Instances come only from
 * bind, which looks each child up once and passes all four views to the private constructor, so
 * every field is set.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.google_beta.R;

public final class HintViewBinding2 {
  @NonNull
  private final PercentRelativeLayout rootLayout;

  @NonNull
  public final Button hintAction;

  @NonNull
  public final ImageView hintImage;

  @NonNull
  public final TextView hintText;

  private HintViewBinding2(@NonNull PercentRelativeLayout rootLayout, @NonNull Button hintAction,
      @NonNull ImageView hintImage, @NonNull TextView hintText) {
    this.rootLayout = rootLayout;
    this.hintAction = hintAction;
    this.hintImage = hintImage;
    this.hintText = hintText;
  }

  // viewBinding.getRoot() returns the root layout .
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static HintViewBinding2 bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // id is declared outside the labeled block so it still holds the id that failed when a break
    // jumps past the return to the exception code below.
    missingId: {
      id = R.id.hint_action;
      Button hintAction = ViewBindings.findChildViewById(rootView, id);
      if (hintAction == null) {
        break missingId;
      }

      id = R.id.hint_image;
      ImageView hintImage = ViewBindings.findChildViewById(rootView, id);
      if (hintImage == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // The cast runs only after all three children are found; a root that is not a
      // PercentRelativeLayout ends in a ClassCastException here.
      return new HintViewBinding2((PercentRelativeLayout) rootView, hintAction, hintImage, hintText
          );
    }
    // When hint_text is absent, id still equals R.id.hint_text, so the message ends with a full
    // name of the form package:id/hint_text rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
