/*
 * Inflates or wraps an animation_picker root and finds its list and add button by id, keeping them
 * in final fields; bind throws if either view is absent, naming the first one missing.
 */
package com.garviria.renrenex.pickers.animation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the animation_picker layout.
 */
public final class AnimationPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView animationList;

  @NonNull
  public final View addButton;

  private AnimationPickerBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView animationList, @NonNull View addButton) {
    this.rootView = rootView;
    this.animationList = animationList;
    this.addButton = addButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnimationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnimationPickerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Never attaches here, so inflate returns the layout root itself, which bind needs for its
    // ConstraintLayout cast; attaching happens below.
    View root = inflater.inflate(R.layout.animation_picker, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnimationPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.animation_list;
      RecyclerView animationList = ViewBindings.findChildViewById(rootView, id);
      if (animationList == null) {
        break missingId;
      }
      id = R.id.add_button;
      View addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }
      // Only reached when both views were found; the cast assumes the layout's root is a
      // ConstraintLayout.
      return new AnimationPickerBinding((ConstraintLayout) rootView, animationList, addButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, package:id/entry, of the first view not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
