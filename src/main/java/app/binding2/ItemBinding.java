/*
 * Wraps a ConstraintLayout item view and five required children, giving typed access to them.
 * inflate builds the tree from LayoutIds.item and passes its root to bind. bind resolves each
 * child by id in a fixed order and constructs the binding only if all are found; otherwise it
 * throws a NullPointerException naming the first missing id. The root must be a ConstraintLayout
 * or the final cast fails.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import resourceids.LayoutIds;
import resourceids.ViewIds;

public final class ItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView thumbnailImage;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final ConstraintLayout contentLayout;

  private ItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView thumbnailImage, @NonNull Guideline guideline,
      @NonNull FrameLayout frameContainer, @NonNull AppCompatTextView titleText,
      @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.thumbnailImage = thumbnailImage;
    this.guideline = guideline;
    this.frameContainer = frameContainer;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public static ItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the root is added by hand afterwards, which
    // needs a non-null parent when the flag is true.
    View root = inflater.inflate(LayoutIds.item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // Field names differ from the ids they bind: thumbnailImage comes from ViewIds.previewImage,
      // titleText from ViewIds.hintText and contentLayout from ViewIds.footerLayout.
      id = ViewIds.previewImage;
      AppCompatImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = ViewIds.guidelineBottom;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIds.frameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = ViewIds.hintText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.footerLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      return new ItemBinding((ConstraintLayout) rootView, thumbnailImage, guideline, frameContainer,
          titleText, contentLayout);
    }
    // id still holds the last id tried; for example, if previewImage is found but guidelineBottom
    // is not, the message names guidelineBottom's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
