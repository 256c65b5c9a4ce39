/*
 * Binds the nine child views of the activity_photo_thumbnail_picker layout to typed public fields,
 * among them a TabLayout, a ViewPager, a fragment container and a CBCTAButton. Both inflate
 * overloads inflate the layout and hand its root to bind. bind must find every child by ID before
 * the private constructor is called. A missing child makes bind throw, so a returned binding
 * always has all fields non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.cta.CBCTAButton;
import com.google.android.material.tabs.TabLayout;
import androidx.viewbinding.ViewBindings;

public final class ActivityPhotoThumbnailPickerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier and Guideline are ConstraintLayout helper views. bind still requires them by ID like
   * any visible child, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final CBCTAButton doneButton;

  @NonNull
  public final Guideline guidelineToolBarBottom;

  @NonNull
  public final TabLayout indicator;

  @NonNull
  public final FrameLayout pickerFragmentContainer;

  @NonNull
  public final ViewPager pickerFragmentPager;

  @NonNull
  public final TextView skipButton;

  @NonNull
  public final TextView titleText;

  /**
   * Only bind calls this, after all nine lookups have returned non-null views.
   */
  private ActivityPhotoThumbnailPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull AppCompatImageView closeButton,
      @NonNull CBCTAButton doneButton, @NonNull Guideline guidelineToolBarBottom,
      @NonNull TabLayout indicator, @NonNull FrameLayout pickerFragmentContainer,
      @NonNull ViewPager pickerFragmentPager, @NonNull TextView skipButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.closeButton = closeButton;
    this.doneButton = doneButton;
    this.guidelineToolBarBottom = guidelineToolBarBottom;
    this.indicator = indicator;
    this.pickerFragmentContainer = pickerFragmentContainer;
    this.pickerFragmentPager = pickerFragmentPager;
    this.skipButton = skipButton;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoThumbnailPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attach; the caller must add the root to a
    // parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoThumbnailPickerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent, if any, shapes the root's layout params, while attach stays false so the
    // returned view is the layout root.
    View root = inflater.inflate(R.layout.activity_photo_thumbnail_picker, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoThumbnailPickerBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Each break leaves id at the ID just looked up. For example, with barrier and close_button
    // present but done_button absent, the throw below names done_button.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.done_button;
      CBCTAButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.guideline_tool_bar_bottom;
      Guideline guidelineToolBarBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineToolBarBottom == null) {
        break missingId;
      }

      id = R.id.indicator;
      TabLayout indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.picker_fragment_container;
      FrameLayout pickerFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (pickerFragmentContainer == null) {
        break missingId;
      }

      id = R.id.picker_fragment_pager;
      ViewPager pickerFragmentPager = ViewBindings.findChildViewById(rootView, id);
      if (pickerFragmentPager == null) {
        break missingId;
      }

      id = R.id.skip_button;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; any other root class throws ClassCastException.
      return new ActivityPhotoThumbnailPickerBinding((ConstraintLayout) rootView, barrier,
          closeButton, doneButton, guidelineToolBarBottom, indicator, pickerFragmentContainer,
          pickerFragmentPager, skipButton, titleText);
    }
    // getResourceName returns the package:type/entry form of id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
