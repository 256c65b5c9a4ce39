/*
 * Binds the dialog_preview_single_collage layout, a ConstraintLayout holding close and edit
 * controls, an edit container, a CollageView, a toolbar row and two watermark views. Callers get a
 * holder from inflate, which builds and optionally attaches the tree, or from bind on an already
 * inflated root. bind checks seven ids in order and fails on the first absent one, so a returned
 * binding always has every field non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.collageview.CollageView;
import com.garviria.renrenex.google_beta.R;
import androidx.viewbinding.ViewBindings;

public final class DialogPreviewSingleCollageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatButton editButton;

  @NonNull
  public final FrameLayout editLayout;

  @NonNull
  public final CollageView collageView;

  @NonNull
  public final ConstraintLayout toolbarPreview;

  /**
   * Typed as plain View, so any widget kind placed under watermark_clickable binds without a cast.
   */
  @NonNull
  public final View watermarkClickable;

  @NonNull
  public final AppCompatImageView watermarkImage;

  /**
   * Private; every instance comes from bind after all lookups pass, and the fields are final, so
   * they refer to the same views for the binding's whole life.
   */
  private DialogPreviewSingleCollageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeButton, @NonNull AppCompatButton editButton,
      @NonNull FrameLayout editLayout, @NonNull CollageView collageView,
      @NonNull ConstraintLayout toolbarPreview, @NonNull View watermarkClickable,
      @NonNull AppCompatImageView watermarkImage) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.editButton = editButton;
    this.editLayout = editLayout;
    this.collageView = collageView;
    this.toolbarPreview = toolbarPreview;
    this.watermarkClickable = watermarkClickable;
    this.watermarkImage = watermarkImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPreviewSingleCollageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPreviewSingleCollageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_preview_single_collage, parent, false);
    if (attachToParent) {
      // Only reached with attachToParent true, where parent has to be non-null; the binding still
      // wraps the inflated root, not parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPreviewSingleCollageBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // Field names differ from ids here: btn_close maps to closeButton, btn_edit to editButton
      // and btn_edit_layout to editLayout, so edit both sides when renaming.
      id = R.id.btn_close;
      AppCompatImageView closeButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      AppCompatButton editButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.btn_edit_layout;
      FrameLayout editLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.collageView;
      CollageView collageView = (CollageView) ViewBindings.findChildViewById(rootView, id);
      if (collageView == null) {
        break missingId;
      }

      id = R.id.toolbar_preview;
      ConstraintLayout toolbarPreview = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbarPreview == null) {
        break missingId;
      }

      id = R.id.watermark_clickable;
      // No cast is applied, so this step can fail only by the id being absent, unlike the typed
      // lookups that can also throw ClassCastException.
      View watermarkClickable = ViewBindings.findChildViewById(rootView, id);
      if (watermarkClickable == null) {
        break missingId;
      }

      id = R.id.watermark_image;
      AppCompatImageView watermarkImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (watermarkImage == null) {
        break missingId;
      }

      // Reached only after all seven views are found; the root itself must be a ConstraintLayout
      // for this cast.
      return new DialogPreviewSingleCollageBinding((ConstraintLayout) rootView, closeButton,
          editButton, editLayout, collageView, toolbarPreview, watermarkClickable, watermarkImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
