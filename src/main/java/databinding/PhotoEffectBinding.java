/*
 * Binds the photo_effect layout: eleven lookups feed twelve fields, one of them a nested binding
 * for the tool bar. inflate builds the tree and hands it to bind. bind resolves each child in a
 * fixed order, wraps tool_bar through PhotoEffectToolBarBinding.bind, and builds the binding only
 * when every lookup succeeded. The first missing id ends the process with a NullPointerException
 * naming it, and the root is exposed through getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.MagicLoadingView;
import com.garviria.widget.view.crop.ImageCropView;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * View binding of the photo_effect layout.
 */
public final class PhotoEffectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding returned for the tool_bar view, not the view itself.
   */
  @NonNull
  public final PhotoEffectToolBarBinding toolBar;

  @NonNull
  public final ImageView progressIndicator;

  @NonNull
  public final FrameLayout layoutPreviewContainer;

  @NonNull
  public final ImageView originalImageView;

  @NonNull
  public final GPUImageView gpuImageView;

  @NonNull
  public final ImageCropView cropView;

  @NonNull
  public final ImageView btnReset;

  @NonNull
  public final ImageView originalImageIndicator;

  @NonNull
  public final ComposeView composeView;

  /**
   * loadingView is typed FrameLayout, and skipButton below is a MagicLoadingView. Each lookup's
   * assignment casts to the declared type, so a layout change in either view's class breaks bind
   * with ClassCastException.
   */
  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final MagicLoadingView skipButton;

  /**
   * Stores all twelve references unchanged; bind calls it only after every lookup and the nested
   * bind succeeded.
   */
  private PhotoEffectBinding(@NonNull ConstraintLayout rootView, @NonNull PhotoEffectToolBarBinding toolBar,
      @NonNull ImageView progressIndicator, @NonNull FrameLayout layoutPreviewContainer,
      @NonNull ImageView originalImageView, @NonNull GPUImageView gpuImageView, @NonNull ImageCropView cropView,
      @NonNull ImageView btnReset, @NonNull ImageView originalImageIndicator, @NonNull ComposeView composeView,
      @NonNull FrameLayout loadingView, @NonNull MagicLoadingView skipButton) {
    this.rootView = rootView;
    this.toolBar = toolBar;
    this.progressIndicator = progressIndicator;
    this.layoutPreviewContainer = layoutPreviewContainer;
    this.originalImageView = originalImageView;
    this.gpuImageView = gpuImageView;
    this.cropView = cropView;
    this.btnReset = btnReset;
    this.originalImageIndicator = originalImageIndicator;
    this.composeView = composeView;
    this.loadingView = loadingView;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoEffectBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so layout params can come from parent. addView below then
    // attaches it, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.photo_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoEffectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // tool_bar is resolved first, so a missing tool bar is reported before any other child,
      // however many others are missing.
      id = R.id.tool_bar;
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      // Called before the remaining lookups, so a failure inside the tool bar binding stops this
      // method before progress_indicator is checked.
      PhotoEffectToolBarBinding toolBarBinding = PhotoEffectToolBarBinding.bind(toolBar);
      id = R.id.progress_indicator;
      ImageView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }
      id = R.id.layout_preview_container;
      FrameLayout layoutPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPreviewContainer == null) {
        break missingId;
      }
      id = R.id.original_image_view;
      ImageView originalImageView = ViewBindings.findChildViewById(rootView, id);
      if (originalImageView == null) {
        break missingId;
      }
      id = R.id.gpu_image_view;
      // Example of the order rule: with crop_view and skip_button both absent, the break after the
      // crop_view lookup leaves id at crop_view, and that is the only name in the message.
      GPUImageView gpuImageView = ViewBindings.findChildViewById(rootView, id);
      if (gpuImageView == null) {
        break missingId;
      }
      id = R.id.crop_view;
      ImageCropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }
      id = R.id.btn_reset;
      ImageView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }
      id = R.id.original_image_indicator;
      ImageView originalImageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (originalImageIndicator == null) {
        break missingId;
      }
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }
      id = R.id.loading_view;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }
      id = R.id.skip_button;
      MagicLoadingView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }
      // rootView is cast to ConstraintLayout only at this point, so a root of another class fails
      // after all eleven lookups passed.
      return new PhotoEffectBinding((ConstraintLayout) rootView, toolBarBinding, progressIndicator,
          layoutPreviewContainer, originalImageView, gpuImageView, cropView, btnReset, originalImageIndicator,
          composeView, loadingView, skipButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
