/*
 * Binds the effect_item layout: two plain views, a mask, VIP and thumbnail image, and a filter
 * name text. inflate builds the tree from the layout and hands it to bind. bind resolves the six
 * children in a fixed order and either returns a fully filled binding or throws with the name of
 * the first id it could not find. Fields are final and public, and the root is reached through
 * getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the effect_item layout.
 */
public final class EffectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class carrying this id is accepted without a cast check.
   */
  @NonNull
  public final View container;

  @NonNull
  public final View imageFrame;

  @NonNull
  public final ImageView imageMask;

  @NonNull
  public final TextView txtFilterName;

  @NonNull
  public final ImageView imageVip;

  @NonNull
  public final ImageView imageThumbnail;

  /**
   * Private constructor that only stores references; all checking happens in bind before this is
   * called.
   */
  private EffectItemBinding(@NonNull ConstraintLayout rootView, @NonNull View container, @NonNull View imageFrame, @NonNull ImageView imageMask, @NonNull TextView txtFilterName, @NonNull ImageView imageVip, @NonNull ImageView imageThumbnail) {
    this.rootView = rootView;
    this.container = container;
    this.imageFrame = imageFrame;
    this.imageMask = imageMask;
    this.txtFilterName = txtFilterName;
    this.imageVip = imageVip;
    this.imageThumbnail = imageThumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EffectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EffectItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated unattached and added below only when asked. Passing parent still lets
    // it take layout params from that parent.
    View root = inflater.inflate(R.layout.effect_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EffectItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // If both container and image_thumbnail are missing, id is still container's when the first
      // break runs, so only container is reported.
      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.image_frame;
      View imageFrame = ViewBindings.findChildViewById(rootView, id);
      if (imageFrame == null) {
        break missingId;
      }
      id = R.id.image_mask;
      // The found view is cast to ImageView on assignment, so a view with this id of another class
      // throws ClassCastException rather than being reported as missing.
      ImageView imageMask = ViewBindings.findChildViewById(rootView, id);
      if (imageMask == null) {
        break missingId;
      }
      id = R.id.txt_filter_name;
      TextView txtFilterName = ViewBindings.findChildViewById(rootView, id);
      if (txtFilterName == null) {
        break missingId;
      }
      id = R.id.image_vip;
      ImageView imageVip = ViewBindings.findChildViewById(rootView, id);
      if (imageVip == null) {
        break missingId;
      }
      id = R.id.image_thumbnail;
      ImageView imageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageThumbnail == null) {
        break missingId;
      }
      // The cast of rootView to ConstraintLayout happens only here, after every child was found.
      return new EffectItemBinding((ConstraintLayout) rootView, container, imageFrame, imageMask, txtFilterName, imageVip, imageThumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
