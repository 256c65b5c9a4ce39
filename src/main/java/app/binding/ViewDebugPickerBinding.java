/*
 * Binds the debug picker layout: its value labels and readouts, apply and tab controls, four
 * buttons, three seek bars, an HsvSeekBars view, an inner bar layout and a guideline. inflate
 * creates the root and hands it to bind, which looks up nineteen children one by one and throws at
 * the first absent ID. The root itself is not looked up; it is cast and stored both as rootView
 * and as layoutContent, so these two fields always refer to the same ConstraintLayout.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.garviria.coloreditor.HsvSeekBars;
import com.garviria.renrenex.google_beta.R;

public final class ViewDebugPickerBinding {
  /**
   * Holds the same object as layoutContent; this binding has no getRoot, so layoutContent is the
   * public handle to the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView alphaLabel;

  @NonNull
  public final AppCompatTextView alphaValue;

  @NonNull
  public final AppCompatImageView btnApply;

  @NonNull
  public final AppCompatTextView btnTabBackground;

  @NonNull
  public final AppCompatButton button1;

  @NonNull
  public final AppCompatButton button2;

  @NonNull
  public final AppCompatButton button3;

  @NonNull
  public final AppCompatButton buttonStructure;

  @NonNull
  public final AppCompatTextView densityLabel;

  @NonNull
  public final AppCompatTextView densityValue;

  @NonNull
  public final HsvSeekBars hsvSeekBars;

  @NonNull
  public final AppCompatTextView rgbValue;

  @NonNull
  public final AppCompatSeekBar seekBar1;

  @NonNull
  public final AppCompatSeekBar seekBar2;

  /**
   * This field comes right after seekBar2; bind has no seek_bar3 lookup, so there is no seekBar3
   * field.
   */
  @NonNull
  public final AppCompatSeekBar seekBar4;

  /**
   * Not a child lookup; bind assigns the root view itself to this field.
   */
  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final AppCompatTextView speedLabel;

  @NonNull
  public final AppCompatTextView speedValue;

  @NonNull
  public final ConstraintLayout tabbedBarLayout;

  /**
   * A ConstraintLayout Guideline only positions other children and draws nothing. It is still
   * required, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline valueLabelGuideline;

  private ViewDebugPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView alphaLabel, @NonNull AppCompatTextView alphaValue,
      @NonNull AppCompatImageView btnApply, @NonNull AppCompatTextView btnTabBackground,
      @NonNull AppCompatButton button1, @NonNull AppCompatButton button2,
      @NonNull AppCompatButton button3, @NonNull AppCompatButton buttonStructure,
      @NonNull AppCompatTextView densityLabel, @NonNull AppCompatTextView densityValue,
      @NonNull HsvSeekBars hsvSeekBars, @NonNull AppCompatTextView rgbValue,
      @NonNull AppCompatSeekBar seekBar1, @NonNull AppCompatSeekBar seekBar2,
      @NonNull AppCompatSeekBar seekBar4, @NonNull ConstraintLayout layoutContent,
      @NonNull AppCompatTextView speedLabel, @NonNull AppCompatTextView speedValue,
      @NonNull ConstraintLayout tabbedBarLayout, @NonNull Guideline valueLabelGuideline) {
    this.rootView = rootView;
    this.alphaLabel = alphaLabel;
    this.alphaValue = alphaValue;
    this.btnApply = btnApply;
    this.btnTabBackground = btnTabBackground;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.buttonStructure = buttonStructure;
    this.densityLabel = densityLabel;
    this.densityValue = densityValue;
    this.hsvSeekBars = hsvSeekBars;
    this.rgbValue = rgbValue;
    this.seekBar1 = seekBar1;
    this.seekBar2 = seekBar2;
    this.seekBar4 = seekBar4;
    this.layoutContent = layoutContent;
    this.speedLabel = speedLabel;
    this.speedValue = speedValue;
    this.tabbedBarLayout = tabbedBarLayout;
    this.valueLabelGuideline = valueLabelGuideline;
  }

  /**
   * This is the only inflate overload. The inflater gets parent for layout params but does not
   * attach, so bind receives the layout root. The root is added to parent only when asked, and in
   * that case parent must be non-null.
   */
  @NonNull
  public static ViewDebugPickerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.view_debug_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field declaration order, so when several views are missing the message names
   * the earliest one in that order.
   */
  @NonNull
  public static ViewDebugPickerBinding bind(@NonNull final View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.alpha_label;
      final AppCompatTextView alphaLabel = ViewBindings.findChildViewById(rootView, id);
      if (alphaLabel == null) {
        break missingId;
      }

      id = R.id.alpha_value;
      final AppCompatTextView alphaValue = ViewBindings.findChildViewById(rootView, id);
      if (alphaValue == null) {
        break missingId;
      }

      id = R.id.btn_apply;
      final AppCompatImageView btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_tab_background;
      final AppCompatTextView btnTabBackground = ViewBindings.findChildViewById(rootView, id);
      if (btnTabBackground == null) {
        break missingId;
      }

      id = R.id.button_1;
      final AppCompatButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button_2;
      final AppCompatButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button_3;
      final AppCompatButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button_structure;
      final AppCompatButton buttonStructure = ViewBindings.findChildViewById(rootView, id);
      if (buttonStructure == null) {
        break missingId;
      }

      id = R.id.density_label;
      final AppCompatTextView densityLabel = ViewBindings.findChildViewById(rootView, id);
      if (densityLabel == null) {
        break missingId;
      }

      id = R.id.density_value;
      final AppCompatTextView densityValue = ViewBindings.findChildViewById(rootView, id);
      if (densityValue == null) {
        break missingId;
      }

      id = R.id.hsv_seekbars;
      final HsvSeekBars hsvSeekBars = ViewBindings.findChildViewById(rootView, id);
      if (hsvSeekBars == null) {
        break missingId;
      }

      id = R.id.rgb_value;
      final AppCompatTextView rgbValue = ViewBindings.findChildViewById(rootView, id);
      if (rgbValue == null) {
        break missingId;
      }

      id = R.id.seek_bar1;
      final AppCompatSeekBar seekBar1 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar1 == null) {
        break missingId;
      }

      id = R.id.seek_bar2;
      final AppCompatSeekBar seekBar2 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar2 == null) {
        break missingId;
      }

      id = R.id.seek_bar4;
      final AppCompatSeekBar seekBar4 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar4 == null) {
        break missingId;
      }

      // Uses the root directly, with no null check and no change to id. For example, if
      // speed_label is then missing, id moves from R.id.seek_bar4 to R.id.speed_label on the next
      // line, and the message names speed_label.
      final ConstraintLayout layoutContent = (ConstraintLayout) rootView;

      id = R.id.speed_label;
      final AppCompatTextView speedLabel = ViewBindings.findChildViewById(rootView, id);
      if (speedLabel == null) {
        break missingId;
      }

      id = R.id.speed_value;
      final AppCompatTextView speedValue = ViewBindings.findChildViewById(rootView, id);
      if (speedValue == null) {
        break missingId;
      }

      // The tabbed_bar ID resolves to a nested ConstraintLayout, a separate view from the root.
      id = R.id.tabbed_bar;
      final ConstraintLayout tabbedBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabbedBarLayout == null) {
        break missingId;
      }

      id = R.id.value_label_guideline;
      final Guideline valueLabelGuideline = ViewBindings.findChildViewById(rootView, id);
      if (valueLabelGuideline == null) {
        break missingId;
      }

      // rootView is cast again here; both casts yield the same object, so rootView and
      // layoutContent are identical.
      return new ViewDebugPickerBinding((ConstraintLayout) rootView, alphaLabel, alphaValue,
          btnApply, btnTabBackground, button1, button2, button3, buttonStructure, densityLabel,
          densityValue, hsvSeekBars, rgbValue, seekBar1, seekBar2, seekBar4, layoutContent,
          speedLabel, speedValue, tabbedBarLayout, valueLabelGuideline);
    }
    // Example: if all views through tabbed_bar are found but value_label_guideline is not, id is
    // R.id.value_label_guideline and its resource name is reported.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
