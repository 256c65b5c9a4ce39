/*
 * Inflates or wraps the text_picker_settings layout, whose root is a ScrollView holding five
 * ConstraintLayout sections, two CBCTAShadowButton buttons, three icons, four labels, two
 * CBSliderBarView sliders and a SwitchCompat. inflate creates the tree and calls bind. bind looks
 * up all seventeen children in a fixed order and returns a binding only when each is present. The
 * first missing child stops the search and raises a NullPointerException that names its resource.
 * Each field holds the view found under its id.
 */
package textpicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.textpicker.MenuAction;
import com.garviria.renrenex.textpicker.TwoFingerGestureFactory;
import com.garviria.widget.view.CBSliderBarView;
import com.garviria.widget.view.cta.CBCTAShadowButton;

/**
 * View binding for {@code layout/text_picker_settings}.
 */
public final class TextPickerSettingsBinding {
  /**
   * The sections are declared five, four, one, three, two; the constructor and bind's call use
   * that same order.
   */
  @NonNull
  public final ConstraintLayout sectionFive;

  @NonNull
  public final ConstraintLayout sectionFour;

  @NonNull
  public final ConstraintLayout sectionOne;

  @NonNull
  public final ConstraintLayout sectionThree;

  @NonNull
  public final ConstraintLayout sectionTwo;

  @NonNull
  public final CBCTAShadowButton primaryButton;

  @NonNull
  public final CBCTAShadowButton secondaryButton;

  @NonNull
  public final AppCompatImageView iconOne;

  @NonNull
  public final AppCompatImageView iconThree;

  @NonNull
  public final AppCompatImageView iconTwo;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final CBSliderBarView sliderOne;

  @NonNull
  public final CBSliderBarView sliderTwo;

  @NonNull
  public final SwitchCompat switchToggle;

  @NonNull
  private final ScrollView rootView;

  /**
   * Several parameters share a type: five ConstraintLayouts, four TextViews, three
   * AppCompatImageViews, two buttons and two sliders. A swap among them in bind's call compiles
   * yet binds the wrong views, so the call must match this order exactly.
   */
  private TextPickerSettingsBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout sectionFive, @NonNull ConstraintLayout sectionFour,
      @NonNull ConstraintLayout sectionOne, @NonNull ConstraintLayout sectionThree,
      @NonNull ConstraintLayout sectionTwo, @NonNull CBCTAShadowButton primaryButton,
      @NonNull CBCTAShadowButton secondaryButton, @NonNull AppCompatImageView iconOne,
      @NonNull AppCompatImageView iconThree, @NonNull AppCompatImageView iconTwo,
      @NonNull TextView labelFour, @NonNull TextView labelOne, @NonNull TextView labelThree,
      @NonNull TextView labelTwo, @NonNull CBSliderBarView sliderOne,
      @NonNull CBSliderBarView sliderTwo, @NonNull SwitchCompat switchToggle) {
    this.rootView = rootView;
    this.sectionFive = sectionFive;
    this.sectionFour = sectionFour;
    this.sectionOne = sectionOne;
    this.sectionThree = sectionThree;
    this.sectionTwo = sectionTwo;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.iconOne = iconOne;
    this.iconThree = iconThree;
    this.iconTwo = iconTwo;
    this.labelFour = labelFour;
    this.labelOne = labelOne;
    this.labelThree = labelThree;
    this.labelTwo = labelTwo;
    this.sliderOne = sliderOne;
    this.sliderTwo = sliderTwo;
    this.switchToggle = switchToggle;
  }

  @NonNull
  public static TextPickerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Parent supplies only layout params; with attachToParent true, parent must be non-null for
    // addView.
    View root = inflater.inflate(MenuAction.text_picker_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextPickerSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookup goes buttons, icons, sections, sliders, switch, then labels. id is updated before
    // each lookup, so a break leaves the missing child's id: if label_three is absent but the
    // fifteen views before it exist, the message names label_three.
    missingId: {
      id = TwoFingerGestureFactory.primary_button;
      CBCTAShadowButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.secondary_button;
      CBCTAShadowButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // Icons are looked up one, two, three, while the constructor takes iconOne, iconThree,
      // iconTwo.
      id = TwoFingerGestureFactory.icon_one;
      AppCompatImageView iconOne = ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.icon_two;
      AppCompatImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.icon_three;
      AppCompatImageView iconThree = ViewBindings.findChildViewById(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.section_one;
      ConstraintLayout sectionOne = ViewBindings.findChildViewById(rootView, id);
      if (sectionOne == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.section_two;
      ConstraintLayout sectionTwo = ViewBindings.findChildViewById(rootView, id);
      if (sectionTwo == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.section_three;
      ConstraintLayout sectionThree = ViewBindings.findChildViewById(rootView, id);
      if (sectionThree == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.section_four;
      ConstraintLayout sectionFour = ViewBindings.findChildViewById(rootView, id);
      if (sectionFour == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.section_five;
      ConstraintLayout sectionFive = ViewBindings.findChildViewById(rootView, id);
      if (sectionFive == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.slider_one;
      CBSliderBarView sliderOne = ViewBindings.findChildViewById(rootView, id);
      if (sliderOne == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.slider_two;
      CBSliderBarView sliderTwo = ViewBindings.findChildViewById(rootView, id);
      if (sliderTwo == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.switch_toggle;
      // A view of another class under switch_toggle throws ClassCastException here instead of
      // counting as missing.
      SwitchCompat switchToggle = ViewBindings.findChildViewById(rootView, id);
      if (switchToggle == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.label_one;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.label_two;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.label_three;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.label_four;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the layout root is a ScrollView; the
      // arguments follow the constructor's order, not the lookup order.
      return new TextPickerSettingsBinding((ScrollView) rootView, sectionFive, sectionFour,
          sectionOne, sectionThree, sectionTwo, primaryButton, secondaryButton, iconOne, iconThree,
          iconTwo, labelFour, labelOne, labelThree, labelTwo, sliderOne, sliderTwo, switchToggle);
    }
    // getResourceName maps the int id left by the break to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
