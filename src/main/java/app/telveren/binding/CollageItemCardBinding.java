/*
 * Exposes the views of the card-style collage item under a ConstraintLayout root: a CardView, two
 * images, title and date texts, a progress bar, two Space views, a menu image and a count label.
 * inflate builds Layout.collageItemCard without attaching it, optionally adds it to parent, and
 * passes it to bind. bind resolves ten IDs one by one and constructs the instance only after all
 * are found; otherwise it throws, naming the first absent ID. Several fields are named differently
 * from the IDs they are read from, so the ID, not the field name, decides which view a field
 * holds.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;

public final class CollageItemCardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final Space leftSpace;

  @NonNull
  public final Space rightSpace;

  @NonNull
  public final ImageView menuImage;

  @NonNull
  public final TextView countText;

  /**
   * Argument order must follow the field list exactly. Several parameters share the ImageView or
   * TextView type, so a swap here would still compile.
   */
  private CollageItemCardBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView thumbnailImage, @NonNull ImageView badgeImage, @NonNull TextView titleText,
      @NonNull TextView dateText, @NonNull ProgressBar loadingProgress, @NonNull Space leftSpace,
      @NonNull Space rightSpace, @NonNull ImageView menuImage, @NonNull TextView countText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.thumbnailImage = thumbnailImage;
    this.badgeImage = badgeImage;
    this.titleText = titleText;
    this.dateText = dateText;
    this.loadingProgress = loadingProgress;
    this.leftSpace = leftSpace;
    this.rightSpace = rightSpace;
    this.menuImage = menuImage;
    this.countText = countText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollageItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout.collageItemCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollageItemCardBinding bind(@NonNull View rootView) {
    // Each missing view breaks out to the exception below.
    int id;
    missingId: {
      id = TelveRenIds.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The field thumbnailImage is filled from the previewImage ID. The thumbnailImage ID is used
      // two steps later for badgeImage.
      id = TelveRenIds.previewImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = TelveRenIds.thumbnailImage;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = TelveRenIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // dateText is read from the subtitleText ID, the same ID that CollageItemBinding stores as
      // subtitleText.
      id = TelveRenIds.subtitleText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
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

      id = TelveRenIds.menuImage;
      ImageView menuImage = ViewBindings.findChildViewById(rootView, id);
      if (menuImage == null) {
        break missingId;
      }

      // countText is the tenth and last lookup, so a missing count label is reported only when the
      // nine before it are all present.
      id = TelveRenIds.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only here, after every child lookup, so a wrong root
      // type surfaces as ClassCastException rather than the missing-view error.
      return new CollageItemCardBinding((ConstraintLayout) rootView, cardView, thumbnailImage,
          badgeImage, titleText, dateText, loadingProgress, leftSpace, rightSpace, menuImage,
          countText);
    }
    // getResourceName itself throws Resources.NotFoundException if the failing ID is unknown to
    // the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
