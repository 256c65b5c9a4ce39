/*
 * Binds the two-part animation layout. The top section has an image, a container, a Lottie
 * animation and a label; the bottom section has a container, an animation and a label. inflate
 * creates the view tree from its layout resource and passes the root to bind. bind resolves all
 * seven children by ID and builds the holder of final references only if every one is found. Both
 * containers are separate child views looked up by ID, not the root.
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
import resources.LayoutResources;
import resources.ResourceIds;

public final class DualLottieBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView topImage;

  @NonNull
  public final ConstraintLayout topContainer;

  @NonNull
  public final LottieAnimationView topAnimation;

  @NonNull
  public final TextView topLabel;

  @NonNull
  public final ConstraintLayout bottomContainer;

  @NonNull
  public final LottieAnimationView bottomAnimation;

  @NonNull
  public final TextView bottomLabel;

  private DualLottieBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView topImage,
      @NonNull ConstraintLayout topContainer, @NonNull LottieAnimationView topAnimation,
      @NonNull TextView topLabel, @NonNull ConstraintLayout bottomContainer,
      @NonNull LottieAnimationView bottomAnimation, @NonNull TextView bottomLabel) {
    this.rootView = rootView;
    this.topImage = topImage;
    this.topContainer = topContainer;
    this.topAnimation = topAnimation;
    this.topLabel = topLabel;
    this.bottomContainer = bottomContainer;
    this.bottomAnimation = bottomAnimation;
    this.bottomLabel = bottomLabel;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent is applied after inflation through addView, so the inflater itself never
   * attaches. A true flag with a null parent throws at addView.
   */
  @NonNull
  public static DualLottieBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.dualLottie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each of the seven lookups writes its ID to id first. The first null breaks out with id naming
   * that view, and later views are not searched. If the top label is missing, for instance, only
   * the resource name of dualTopLabel appears in the NullPointerException.
   */
  @NonNull
  public static DualLottieBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.dualTopImage;
      ImageView topImage = ViewBindings.findChildViewById(rootView, id);
      if (topImage == null) {
        break missingId;
      }

      id = ResourceIds.dualTopContainer;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = ResourceIds.dualTopAnimation;
      LottieAnimationView topAnimation = ViewBindings.findChildViewById(rootView, id);
      if (topAnimation == null) {
        break missingId;
      }

      id = ResourceIds.dualTopLabel;
      TextView topLabel = ViewBindings.findChildViewById(rootView, id);
      if (topLabel == null) {
        break missingId;
      }

      id = ResourceIds.dualBottomContainer;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = ResourceIds.dualBottomAnimation;
      LottieAnimationView bottomAnimation = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnimation == null) {
        break missingId;
      }

      id = ResourceIds.dualBottomLabel;
      TextView bottomLabel = ViewBindings.findChildViewById(rootView, id);
      if (bottomLabel == null) {
        break missingId;
      }

      // The root is cast only at this point, so a root that is not a ConstraintLayout passes every
      // lookup and then throws ClassCastException.
      return new DualLottieBinding((ConstraintLayout) rootView, topImage, topContainer,
          topAnimation, topLabel, bottomContainer, bottomAnimation, bottomLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
