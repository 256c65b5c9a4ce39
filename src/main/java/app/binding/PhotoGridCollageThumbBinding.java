/*
 * Binds one thumbnail cell of a photo grid collage: a FrameLayout containing a blank-canvas hint
 * text, a grid-name text and a SquarePhotoGridCollageLayoutView preview. inflate builds
 * item_photo_grid_collage_thumb_layout and forwards the root to bind, which resolves the three
 * children by id and stores them as public final fields next to the private root that getRoot
 * returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.editor.view.SquarePhotoGridCollageLayoutView;
import com.garviria.renrenex.google_beta.R;

public final class PhotoGridCollageThumbBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView blankCanvasHint;

  @NonNull
  public final AppCompatTextView gridNameDebug;

  @NonNull
  public final SquarePhotoGridCollageLayoutView previewImage;

  private PhotoGridCollageThumbBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView blankCanvasHint, @NonNull AppCompatTextView gridNameDebug,
      @NonNull SquarePhotoGridCollageLayoutView previewImage) {
    this.rootView = rootView;
    this.blankCanvasHint = blankCanvasHint;
    this.gridNameDebug = gridNameDebug;
    this.previewImage = previewImage;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoGridCollageThumbBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params; the root is
    // added to it at most once, by the addView below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_photo_grid_collage_thumb_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoGridCollageThumbBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // Children are checked in the order blankCanvasHint, grid_name_debug, preview_image, and the
      // first one missing is the one named in the exception.
      id = R.id.blankCanvasHint;
      AppCompatTextView blankCanvasHint = ViewBindings.findChildViewById(rootView, id);
      if (blankCanvasHint == null) {
        break missingId;
      }

      id = R.id.grid_name_debug;
      AppCompatTextView gridNameDebug = ViewBindings.findChildViewById(rootView, id);
      if (gridNameDebug == null) {
        break missingId;
      }

      id = R.id.preview_image;
      // The result is assigned straight to the custom collage view type, so a different view class
      // under preview_image fails here with a ClassCastException instead of returning null.
      SquarePhotoGridCollageLayoutView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      return new PhotoGridCollageThumbBinding((FrameLayout) rootView, blankCanvasHint, gridNameDebug,
          previewImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
