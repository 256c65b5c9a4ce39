/*
 * Binds a share-menu carousel preview item: a ConstraintLayout root holding a CardView collage
 * container, a collage thumbnail, an inner item-content ConstraintLayout, a play button and a
 * watermark made of a clickable view plus an image. inflate creates
 * item_share_menu_carousel_preview and passes its root to bind. findChildViewById searches every
 * level below the root, so nested children such as the thumbnail inside the card are found too.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.google_beta.R;

public final class ShareMenuCarouselPreviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView collageContainer;

  @NonNull
  public final AppCompatImageView collageThumbnail;

  @NonNull
  public final ConstraintLayout itemContent;

  @NonNull
  public final AppCompatImageView previewPlayButton;

  @NonNull
  public final View watermarkClickable;

  @NonNull
  public final AppCompatImageView watermarkImage;

  private ShareMenuCarouselPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView collageContainer, @NonNull AppCompatImageView collageThumbnail,
      @NonNull ConstraintLayout itemContent, @NonNull AppCompatImageView previewPlayButton,
      @NonNull View watermarkClickable, @NonNull AppCompatImageView watermarkImage) {
    this.rootView = rootView;
    this.collageContainer = collageContainer;
    this.collageThumbnail = collageThumbnail;
    this.itemContent = itemContent;
    this.previewPlayButton = previewPlayButton;
    this.watermarkClickable = watermarkClickable;
    this.watermarkImage = watermarkImage;
  }

  // viewBinding.getRoot() returns the root layout .
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareMenuCarouselPreviewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached even when attachToParent is true; the explicit addView
    // below is the only attach, so the root is never added twice.
    View root = inflater.inflate(R.layout.item_share_menu_carousel_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareMenuCarouselPreviewBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // Six lookups run in field order and stop at the first miss; the root is cast and the binding
    // built only after all six succeed, so a returned binding never holds a null child.
    missingId: {
      id = R.id.collage_container;
      CardView collageContainer = ViewBindings.findChildViewById(rootView, id);
      if (collageContainer == null) {
        break missingId;
      }

      id = R.id.collage_thumbnail;
      AppCompatImageView collageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (collageThumbnail == null) {
        break missingId;
      }

      id = R.id.item_content;
      // item_content is a ConstraintLayout nested inside the root ConstraintLayout and is a
      // separate view from the one getRoot returns.
      ConstraintLayout itemContent = ViewBindings.findChildViewById(rootView, id);
      if (itemContent == null) {
        break missingId;
      }

      id = R.id.previewPlayButton;
      AppCompatImageView previewPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (previewPlayButton == null) {
        break missingId;
      }

      id = R.id.watermark_clickable;
      // Because watermarkClickable is typed only as View, any view class under watermark_clickable
      // passes this lookup, unlike the typed lookups around it.
      View watermarkClickable = ViewBindings.findChildViewById(rootView, id);
      if (watermarkClickable == null) {
        break missingId;
      }

      id = R.id.watermark_image;
      AppCompatImageView watermarkImage = ViewBindings.findChildViewById(rootView, id);
      if (watermarkImage == null) {
        break missingId;
      }

      return new ShareMenuCarouselPreviewBinding((ConstraintLayout) rootView, collageContainer,
          collageThumbnail, itemContent, previewPlayButton, watermarkClickable, watermarkImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
