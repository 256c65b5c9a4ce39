/*
 * Gives typed access to one collage item cell under a ConstraintLayout root: a checkable card
 * image, a thumbnail, title and subtitle text, a progress bar, two Space views and an included
 * overlay sub-layout. inflate produces the tree from Layout.collageItem and hands it to bind. bind
 * searches the eight IDs in a fixed order and wraps the overlay through FourViewBinding.bind. It
 * builds the instance only when every lookup succeeds.
 */
package app.telveren.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;
import com.garviria.widget.view.CheckableImageCardViewRoundCheck;

public final class CollageItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckableImageCardViewRoundCheck checkableImage;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ProgressBar loadingProgress;

  /**
   * Space views draw nothing; any effect they have comes from the room they take up in the layout.
   */
  @NonNull
  public final Space leftSpace;

  @NonNull
  public final Space rightSpace;

  @NonNull
  public final FourViewBinding overlayLayout;

  private CollageItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckableImageCardViewRoundCheck checkableImage, @NonNull ImageView thumbnailImage,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull ProgressBar loadingProgress, @NonNull Space leftSpace, @NonNull Space rightSpace,
      @NonNull FourViewBinding overlayLayout) {
    this.rootView = rootView;
    this.checkableImage = checkableImage;
    this.thumbnailImage = thumbnailImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.loadingProgress = loadingProgress;
    this.leftSpace = leftSpace;
    this.rightSpace = rightSpace;
    this.overlayLayout = overlayLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root its layout params from parent.
    // With attachToParent true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(Layout.collageItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollageItemBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the exception below.
    int id;
    missingId: {
      id = TelveRenIds.cardView;
      CheckableImageCardViewRoundCheck checkableImage = ViewBindings.findChildViewById(rootView, id);
      if (checkableImage == null) {
        break missingId;
      }

      id = TelveRenIds.thumbnailImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = TelveRenIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = TelveRenIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = TelveRenIds.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = TelveRenIds.leftSpace;
      Space leftSpace = ViewBindings.findChildViewById(rootView, id);
      if (leftSpace == null) {
        break missingId;
      }

      id = TelveRenIds.rightSpace;
      Space rightSpace = ViewBindings.findChildViewById(rootView, id);
      if (rightSpace == null) {
        break missingId;
      }

      id = TelveRenIds.overlayLayout;
      // Kept as a plain View because only its binding, not the view itself, is stored on the
      // instance.
      View overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }
      // This nested bind is the last step before construction, so an exception from it leaves no
      // partly built instance.
      FourViewBinding binding_overlayLayout = FourViewBinding.bind(overlayLayout);

      return new CollageItemBinding((ConstraintLayout) rootView, checkableImage, thumbnailImage,
          titleText, subtitleText, loadingProgress, leftSpace, rightSpace, binding_overlayLayout);
    }
    // id is the ID of the first lookup that returned null; the IDs after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
