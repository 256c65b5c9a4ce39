/*
 * Gives typed access to eight child views of one layout resource whose root is a ConstraintLayout.
 * The one-argument inflate delegates with no parent. The three-argument form inflates the tree
 * detached, attaches it only on request and passes the root to bind. bind resolves each child by
 * id in a fixed order and either returns a fully populated binding or throws naming the first id
 * it could not find, so callers never see null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.res.ids.MenuMarker;
import app.res.ids.AnimationEvaluator;
import androidx.viewbinding.ViewBindings;

public final class PhotoPickerBinding {
  /**
   * Kept private and exposed only through getRoot; it is the view that every child lookup in bind
   * searched.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView photoImage;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final FrameLayout badgeFrame;

  @NonNull
  public final TextView subtitleText;

  private PhotoPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView photoImage, @NonNull FrameLayout container,
      @NonNull Guideline guideline, @NonNull FrameLayout overlayFrame,
      @NonNull TextView titleText, @NonNull ImageView iconImage,
      @NonNull FrameLayout badgeFrame, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.photoImage = photoImage;
    this.container = container;
    this.guideline = guideline;
    this.overlayFrame = overlayFrame;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.badgeFrame = badgeFrame;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView keeps the return value the layout root, which is
    // what bind expects.
    View root = inflater.inflate(MenuMarker.photoPicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoPickerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field declaration order, and the first missing child ends the search. For
    // example, if container and titleText are both absent, the message names container only.
    missingId: {
      id = AnimationEvaluator.photoImage;
      AppCompatImageView photoImage = ViewBindings.findChildViewById(rootView, id);
      if (photoImage == null) {
        break missingId;
      }

      id = AnimationEvaluator.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = AnimationEvaluator.guideline;
      // Guideline is a layout helper view, but it is still a required child and its absence aborts
      // bind like any other.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = AnimationEvaluator.overlayFrame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = AnimationEvaluator.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = AnimationEvaluator.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = AnimationEvaluator.badgeFrame;
      FrameLayout badgeFrame = ViewBindings.findChildViewById(rootView, id);
      if (badgeFrame == null) {
        break missingId;
      }

      id = AnimationEvaluator.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root is cast rather than looked up by id, so bind must receive the layout's root view,
      // not one of its children.
      return new PhotoPickerBinding((ConstraintLayout) rootView, photoImage, container, guideline,
          overlayFrame, titleText, iconImage, badgeFrame, subtitleText);
    }
    // Reached only through a break; at that point id holds the resource id of the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
