/*
 * Holds typed references to one crop item's name text, its PhotoEffectCropPreview and an invert
 * indicator view under a ConstraintLayout root. inflate builds the layout and passes the root to
 * bind, which looks up the three ids in order. bind either returns a binding with every field set
 * or throws a NullPointerException naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;
import com.garviria.renrenex.photoeffect.view.PhotoEffectCropPreview;

/**
 * View binding of the crop_item layout.
 */
public final class CropItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView txtCropName;

  @NonNull
  public final PhotoEffectCropPreview cropPreview;

  @NonNull
  public final View invertIndicator;

  /**
   * Private, so every instance comes from bind with all three views found.
   */
  private CropItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView txtCropName, @NonNull PhotoEffectCropPreview cropPreview, @NonNull View invertIndicator) {
    this.rootView = rootView;
    this.txtCropName = txtCropName;
    this.cropPreview = cropPreview;
    this.invertIndicator = invertIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies only layout params; attaching happens through addView below, which
    // throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.crop_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.txt_crop_name;
      TextView txtCropName = ViewBindings.findChildViewById(rootView, id);
      if (txtCropName == null) {
        break missingId;
      }
      // The view with this id must be a PhotoEffectCropPreview for the assignment to hold.
      id = R.id.crop_preview;
      PhotoEffectCropPreview cropPreview = ViewBindings.findChildViewById(rootView, id);
      if (cropPreview == null) {
        break missingId;
      }
      id = R.id.invert_indicator;
      View invertIndicator = ViewBindings.findChildViewById(rootView, id);
      if (invertIndicator == null) {
        break missingId;
      }
      // Throws ClassCastException if the root handed to bind is not a ConstraintLayout.
      return new CropItemBinding((ConstraintLayout) rootView, txtCropName, cropPreview, invertIndicator);
    }
    // Example: if txt_crop_name and crop_preview exist but invert_indicator does not, id holds
    // R.id.invert_indicator and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
