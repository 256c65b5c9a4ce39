/*
 * Binds the eleven child views of the activity_image_analysis layout to typed public fields: a
 * RoiImageView, four seek bars, four text views, a button and a RecyclerView. The inflate
 * overloads create the layout and pass its root to bind. bind finds each child by ID in a fixed
 * order and calls the private constructor only if all are present. An instance therefore never
 * holds a null child, and the root is reached through getRoot().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.activities.roi.RoiImageView;
import com.garviria.renrenex.google_beta.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityImageAnalysisBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnNext;

  @NonNull
  public final RecyclerView colorPalette;

  @NonNull
  public final RoiImageView imageOriginal;

  @NonNull
  public final AppCompatSeekBar seekbarBlur;

  @NonNull
  public final AppCompatSeekBar seekbarFilter;

  @NonNull
  public final AppCompatSeekBar seekbarFront;

  @NonNull
  public final AppCompatSeekBar seekbarMerge;

  @NonNull
  public final TextView textBlur;

  @NonNull
  public final TextView textFilter;

  @NonNull
  public final TextView textFront;

  @NonNull
  public final TextView textMerge;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ActivityImageAnalysisBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnNext, @NonNull RecyclerView colorPalette,
      @NonNull RoiImageView imageOriginal, @NonNull AppCompatSeekBar seekbarBlur,
      @NonNull AppCompatSeekBar seekbarFilter, @NonNull AppCompatSeekBar seekbarFront,
      @NonNull AppCompatSeekBar seekbarMerge, @NonNull TextView textBlur,
      @NonNull TextView textFilter, @NonNull TextView textFront, @NonNull TextView textMerge) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.colorPalette = colorPalette;
    this.imageOriginal = imageOriginal;
    this.seekbarBlur = seekbarBlur;
    this.seekbarFilter = seekbarFilter;
    this.seekbarFront = seekbarFront;
    this.seekbarMerge = seekbarMerge;
    this.textBlur = textBlur;
    this.textFilter = textFilter;
    this.textFront = textFront;
    this.textMerge = textMerge;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is left detached until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater size the root for that parent
    // while still returning the root, not the parent.
    View root = inflater.inflate(R.layout.activity_image_analysis, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since this runs whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageAnalysisBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Lookups run in the order below and the first miss ends them. So with both seekbar_blur and
    // text_merge absent, only seekbar_blur is reported.
    missingId: {
      id = R.id.btnNext;
      AppCompatButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.color_palette;
      RecyclerView colorPalette = ViewBindings.findChildViewById(rootView, id);
      if (colorPalette == null) {
        break missingId;
      }

      id = R.id.image_original;
      // The generic lookup result is cast to RoiImageView on assignment. A view of another class
      // under image_original therefore throws ClassCastException rather than taking the missing-ID
      // path.
      RoiImageView imageOriginal = ViewBindings.findChildViewById(rootView, id);
      if (imageOriginal == null) {
        break missingId;
      }

      id = R.id.seekbar_blur;
      AppCompatSeekBar seekbarBlur = ViewBindings.findChildViewById(rootView, id);
      if (seekbarBlur == null) {
        break missingId;
      }

      id = R.id.seekbar_filter;
      AppCompatSeekBar seekbarFilter = ViewBindings.findChildViewById(rootView, id);
      if (seekbarFilter == null) {
        break missingId;
      }

      id = R.id.seekbar_front;
      AppCompatSeekBar seekbarFront = ViewBindings.findChildViewById(rootView, id);
      if (seekbarFront == null) {
        break missingId;
      }

      id = R.id.seekbar_merge;
      AppCompatSeekBar seekbarMerge = ViewBindings.findChildViewById(rootView, id);
      if (seekbarMerge == null) {
        break missingId;
      }

      id = R.id.text_blur;
      TextView textBlur = ViewBindings.findChildViewById(rootView, id);
      if (textBlur == null) {
        break missingId;
      }

      id = R.id.text_filter;
      TextView textFilter = ViewBindings.findChildViewById(rootView, id);
      if (textFilter == null) {
        break missingId;
      }

      id = R.id.text_front;
      TextView textFront = ViewBindings.findChildViewById(rootView, id);
      if (textFront == null) {
        break missingId;
      }

      id = R.id.text_merge;
      TextView textMerge = ViewBindings.findChildViewById(rootView, id);
      if (textMerge == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new ActivityImageAnalysisBinding((ConstraintLayout) rootView, btnNext, colorPalette,
          imageOriginal, seekbarBlur, seekbarFilter, seekbarFront, seekbarMerge, textBlur,
          textFilter, textFront, textMerge);
    }
    // id still holds the ID of the failed lookup, and getResourceName turns it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
