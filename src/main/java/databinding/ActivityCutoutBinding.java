/*
 * Holds typed references to the views of the activity_cutout layout, with the toolbar held as a
 * PanelBinding of its own. inflate builds the layout with no parent and passes the root to bind,
 * which finds nine views among the root's children in a fixed order, throwing on the first that is
 * absent, and only then casts the root and calls the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import binding.PanelBinding;
import com.garviria.renrenex.cutout.view.MaskBrushImageView;
import com.garviria.renrenex.cutout.view.ScissorCutoutImageView;
import com.garviria.renrenex.cutout.view.ShapeCutoutImageView;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.crop.ImageCropView;

/**
 * View binding of the activity_cutout layout.
 */
public final class ActivityCutoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Reached as a binding of the toolbar view, not as the view itself.
   */
  @NonNull
  public final PanelBinding layoutToolbar;

  @NonNull
  public final AppCompatImageView imageOriginal;

  @NonNull
  public final ScissorCutoutImageView imagePreview;

  @NonNull
  public final MaskBrushImageView imageMask;

  @NonNull
  public final ShapeCutoutImageView imageShape;

  @NonNull
  public final FrameLayout layoutCropContainer;

  @NonNull
  public final ImageCropView cropView;

  @NonNull
  public final AppCompatImageView cutoutPreviewModeButton;

  @NonNull
  public final ComposeView optionsView;

  /**
   * Only bind calls this, after every view is found; the fields are final and never change.
   */
  private ActivityCutoutBinding(@NonNull ConstraintLayout rootView, @NonNull PanelBinding layoutToolbar,
      @NonNull AppCompatImageView imageOriginal, @NonNull ScissorCutoutImageView imagePreview,
      @NonNull MaskBrushImageView imageMask, @NonNull ShapeCutoutImageView imageShape,
      @NonNull FrameLayout layoutCropContainer, @NonNull ImageCropView cropView,
      @NonNull AppCompatImageView cutoutPreviewModeButton, @NonNull ComposeView optionsView) {
    this.rootView = rootView;
    this.layoutToolbar = layoutToolbar;
    this.imageOriginal = imageOriginal;
    this.imagePreview = imagePreview;
    this.imageMask = imageMask;
    this.imageShape = imageShape;
    this.layoutCropContainer = layoutCropContainer;
    this.cropView = cropView;
    this.cutoutPreviewModeButton = cutoutPreviewModeButton;
    this.optionsView = optionsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCutoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root's layout_ attributes yield no layout params; there is no
    // overload taking a parent.
    return bind(inflater.inflate(R.layout.activity_cutout, null, false));
  }

  @NonNull
  public static ActivityCutoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is assigned before each lookup, so after a break it holds the id that was not found; if
    // image_mask and crop_view are both absent, only image_mask is named.
    missingId: {
      id = R.id.layout_toolbar;
      View layoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbar == null) {
        break missingId;
      }
      // The toolbar's own binding is made at once, before image_original is looked up, so anything
      // PanelBinding.bind throws reaches the caller before the later ids are checked.
      PanelBinding bindingLayoutToolbar = PanelBinding.bind(layoutToolbar);
      id = R.id.image_original;
      AppCompatImageView imageOriginal = ViewBindings.findChildViewById(rootView, id);
      if (imageOriginal == null) {
        break missingId;
      }
      id = R.id.image_preview;
      ScissorCutoutImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }
      id = R.id.image_mask;
      MaskBrushImageView imageMask = ViewBindings.findChildViewById(rootView, id);
      if (imageMask == null) {
        break missingId;
      }
      id = R.id.image_shape;
      ShapeCutoutImageView imageShape = ViewBindings.findChildViewById(rootView, id);
      if (imageShape == null) {
        break missingId;
      }
      id = R.id.layout_crop_container;
      FrameLayout layoutCropContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutCropContainer == null) {
        break missingId;
      }
      id = R.id.crop_view;
      ImageCropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }
      id = R.id.cutout_preview_mode_button;
      AppCompatImageView cutoutPreviewModeButton = ViewBindings.findChildViewById(rootView, id);
      if (cutoutPreviewModeButton == null) {
        break missingId;
      }
      id = R.id.options_view;
      ComposeView optionsView = ViewBindings.findChildViewById(rootView, id);
      if (optionsView == null) {
        break missingId;
      }
      // Reached only when all nine lookups succeed; the cast throws ClassCastException for a root
      // that is not a ConstraintLayout.
      return new ActivityCutoutBinding((ConstraintLayout) rootView, bindingLayoutToolbar, imageOriginal,
          imagePreview, imageMask, imageShape, layoutCropContainer, cropView, cutoutPreviewModeButton,
          optionsView);
    }
    // getResourceName turns the id into its package-qualified name for the message; an id not in
    // the resources would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
