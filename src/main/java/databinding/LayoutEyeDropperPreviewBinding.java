/*
 * Binds the layout_eye_dropper_preview layout, which holds two ImageViews, an image preview and a
 * colour preview, under a ConstraintLayout root. inflate creates the tree and passes it to bind.
 * bind looks up both children, image_preview first, and throws naming the first absent id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the layout_eye_dropper_preview layout.
 */
public final class LayoutEyeDropperPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final ImageView colorPreview;

  /**
   * Stores the three references unchanged; only bind calls it, after both lookups succeeded.
   */
  private LayoutEyeDropperPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imagePreview, @NonNull ImageView colorPreview) {
    this.rootView = rootView;
    this.imagePreview = imagePreview;
    this.colorPreview = colorPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEyeDropperPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEyeDropperPreviewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to the explicit addView below, which throws NullPointerException if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.layout_eye_dropper_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEyeDropperPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // With both children missing, the break after this lookup leaves id at image_preview, so
      // color_preview is never checked or named.
      id = R.id.image_preview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }
      id = R.id.color_preview;
      ImageView colorPreview = ViewBindings.findChildViewById(rootView, id);
      if (colorPreview == null) {
        break missingId;
      }
      // ClassCastException here if the root is not a ConstraintLayout.
      return new LayoutEyeDropperPreviewBinding((ConstraintLayout) rootView, imagePreview, colorPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
