/*
 * Binds an inflated call-to-action layout to typed view references. inflate loads the layout
 * detached, adds it to the parent only on request, then hands it to bind. bind looks up each
 * required child by id in a fixed order and builds the binding from the root ConstraintLayout and
 * seven child views, with the root also exposed as contentLayout. If any lookup returns null, bind
 * throws a NullPointerException naming the first missing id's resource, so no partly filled
 * binding is created.
 */
package app.binding.cta;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.widget.view.cta.CBCTAButton;

import app.imagesize.LayoutIds;
import app.imagesize.ViewIds;

public final class CtaBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageTop;

  @NonNull
  public final CBCTAButton actionButton;

  @NonNull
  public final AppCompatImageView imageLeft;

  @NonNull
  public final AppCompatImageView imageRight;

  @NonNull
  public final AppCompatImageView imageBottom;

  @NonNull
  public final AppCompatImageView imageExtra;

  /**
   * Same object as the private rootView, since bind takes both from the root view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatImageView imageCorner;

  private CtaBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView imageTop,
      @NonNull CBCTAButton actionButton, @NonNull AppCompatImageView imageLeft,
      @NonNull AppCompatImageView imageRight, @NonNull AppCompatImageView imageBottom,
      @NonNull AppCompatImageView imageExtra, @NonNull ConstraintLayout contentLayout,
      @NonNull AppCompatImageView imageCorner) {
    this.rootView = rootView;
    this.imageTop = imageTop;
    this.actionButton = actionButton;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.imageBottom = imageBottom;
    this.imageExtra = imageExtra;
    this.contentLayout = contentLayout;
    this.imageCorner = imageCorner;
  }

  @NonNull
  public static CtaBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated with attachToParent false and added by hand afterwards, so the
    // returned view is the layout root and not the parent; when attachToParent is true, parent
    // must be non-null or addView fails.
    View root = inflater.inflate(LayoutIds.ctaLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CtaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step sets id before its lookup, so after a break id holds exactly the failed id, and
    // reaching the return means all seven children were found.
    missingId: {
      id = ViewIds.imageTop;
      AppCompatImageView imageTop = ViewBindings.findChildViewById(rootView, id);
      if (imageTop == null) {
        break missingId;
      }

      id = ViewIds.actionButton;
      CBCTAButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.imageLeft;
      AppCompatImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = ViewIds.imageRight;
      AppCompatImageView imageRight = ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      id = ViewIds.imageBottom;
      AppCompatImageView imageBottom = ViewBindings.findChildViewById(rootView, id);
      if (imageBottom == null) {
        break missingId;
      }

      id = ViewIds.imageExtra;
      AppCompatImageView imageExtra = ViewBindings.findChildViewById(rootView, id);
      if (imageExtra == null) {
        break missingId;
      }

      // contentLayout is the root itself, cast rather than looked up, so it can't be missing; the
      // cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ViewIds.imageCorner;
      AppCompatImageView imageCorner = ViewBindings.findChildViewById(rootView, id);
      if (imageCorner == null) {
        break missingId;
      }

      return new CtaBinding((ConstraintLayout) rootView, imageTop, actionButton, imageLeft,
          imageRight, imageBottom, imageExtra, contentLayout, imageCorner);
    }
    // getResourceName turns the numeric id into its resource name for the message, and it throws
    // Resources.NotFoundException itself if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
