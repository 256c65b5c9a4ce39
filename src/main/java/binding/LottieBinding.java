/*
 * Provides typed access to a layout with a Lottie animation, a separator view, an image, a label,
 * a second Lottie view for animated text and a text view used as a skip button. inflate creates
 * the views from the layout resource and hands the root to bind. bind resolves all six children by
 * ID in order and constructs the binding only after every lookup succeeds. Four IDs come from
 * ResourceIds and the last two from the app's generated R class.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;
import resources.LayoutResources;
import resources.ResourceIds;

public final class LottieBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final View separator;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView label;

  @NonNull
  public final LottieAnimationView animatedText;

  @NonNull
  public final TextView skipButton;

  private LottieBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull View separator,
      @NonNull ImageView image, @NonNull TextView label,
      @NonNull LottieAnimationView animatedText, @NonNull TextView skipButton) {
    this.rootView = rootView;
    this.animation = animation;
    this.separator = separator;
    this.image = image;
    this.label = label;
    this.animatedText = animatedText;
    this.skipButton = skipButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater never attaches; attachment happens through addView afterwards, so a true flag
   * needs a non-null parent.
   */
  @NonNull
  public static LottieBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.lottie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id beforehand, so a null result breaks out with id naming that
    // child. With everything present except the skip button, the message shows the resource name
    // of lottie_skip_button.
    missingId: {
      id = ResourceIds.lottieAnimation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = ResourceIds.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = ResourceIds.lottieImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ResourceIds.lottieLabel;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.lottie_animated_text;
      LottieAnimationView animatedText = ViewBindings.findChildViewById(rootView, id);
      if (animatedText == null) {
        break missingId;
      }

      id = R.id.lottie_skip_button;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The root is cast here, after all lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only once every child has been found.
      return new LottieBinding((ConstraintLayout) rootView, animation, separator, image, label,
          animatedText, skipButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
