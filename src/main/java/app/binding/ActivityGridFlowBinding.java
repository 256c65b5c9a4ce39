/*
 * Binds the views of the activity_grid_flow layout to typed fields. Either inflate overload
 * inflates the layout and passes its root to bind. bind looks up each required child by ID and
 * calls the private constructor only after all of them are found, so every instance holds all six
 * child views non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.garviria.renrenex.google_beta.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityGridFlowBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout btnAddPhoto;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final Guideline guidelineToolBarBottom;

  @NonNull
  public final TextView skipButton;

  @NonNull
  public final TextView title;

  private ActivityGridFlowBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnAddPhoto, @NonNull AppCompatImageView closeButton,
      @NonNull FrameLayout fragmentContainer, @NonNull Guideline guidelineToolBarBottom,
      @NonNull TextView skipButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnAddPhoto = btnAddPhoto;
    this.closeButton = closeButton;
    this.fragmentContainer = fragmentContainer;
    this.guidelineToolBarBottom = guidelineToolBarBottom;
    this.skipButton = skipButton;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGridFlowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGridFlowBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params. Attaching stays
    // false so this call returns the layout root itself, not the parent.
    View root = inflater.inflate(R.layout.activity_grid_flow, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so parent must then be non-null or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGridFlowBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // A failed lookup breaks out of this block, skipping the return, with id still set to the ID
    // that failed. For example, if btn_add_photo is found but close_button is not, the throw below
    // reports close_button.
    missingId: {
      id = R.id.btn_add_photo;
      LinearLayout btnAddPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhoto == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.guideline_tool_bar_bottom;
      Guideline guidelineToolBarBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineToolBarBottom == null) {
        break missingId;
      }

      id = R.id.skip_button;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = com.appsflyer.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Assumes the root is a ConstraintLayout; any other root type throws ClassCastException
      // here.
      return new ActivityGridFlowBinding((ConstraintLayout) rootView, btnAddPhoto, closeButton,
          fragmentContainer, guidelineToolBarBottom, skipButton, title);
    }
    // getResourceName yields the name in package:type/entry form, so the message ends in something
    // like id/close_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
