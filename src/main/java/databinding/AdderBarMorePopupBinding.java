/*
 * Holds typed references to the twelve views of the adder bar's "more" popup: a list, the popup
 * container, a close button, four option buttons, an edit-page button, a button group and three
 * guidelines, under a ConstraintLayout root. inflate builds the layout and hands its root to bind,
 * which checks every id in turn. bind returns a binding with all fields set or throws on the first
 * missing view, so callers never see a partial binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.cta.CBCTAShadowButton;

/**
 * View binding of the adder_bar_more_popup layout.
 */
public final class AdderBarMorePopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View listView;

  @NonNull
  public final View layoutMorePopup;

  @NonNull
  public final View closeButton;

  @NonNull
  public final CBCTAShadowButton editPageButton;

  @NonNull
  public final View firstOptionButton;

  @NonNull
  public final View secondOptionButton;

  @NonNull
  public final CBCTAShadowButton thirdOptionButton;

  @NonNull
  public final View fourthOptionButton;

  @NonNull
  public final Guideline guideAdderBarMorePopupTop;

  @NonNull
  public final Guideline guideAdderBarMorePopupLeft;

  @NonNull
  public final View buttonGroupContainer;

  @NonNull
  public final Guideline guideline;

  /**
   * Private so instances come only from bind, which has found each of these views first.
   */
  private AdderBarMorePopupBinding(@NonNull ConstraintLayout rootView, @NonNull View listView, @NonNull View layoutMorePopup, @NonNull View closeButton, @NonNull CBCTAShadowButton editPageButton, @NonNull View firstOptionButton, @NonNull View secondOptionButton, @NonNull CBCTAShadowButton thirdOptionButton, @NonNull View fourthOptionButton, @NonNull Guideline guideAdderBarMorePopupTop, @NonNull Guideline guideAdderBarMorePopupLeft, @NonNull View buttonGroupContainer, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.listView = listView;
    this.layoutMorePopup = layoutMorePopup;
    this.closeButton = closeButton;
    this.editPageButton = editPageButton;
    this.firstOptionButton = firstOptionButton;
    this.secondOptionButton = secondOptionButton;
    this.thirdOptionButton = thirdOptionButton;
    this.fourthOptionButton = fourthOptionButton;
    this.guideAdderBarMorePopupTop = guideAdderBarMorePopupTop;
    this.guideAdderBarMorePopupLeft = guideAdderBarMorePopupLeft;
    this.buttonGroupContainer = buttonGroupContainer;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdderBarMorePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdderBarMorePopupBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so that the popup's own root is returned; when attachToParent is
    // true it is added afterwards, and a null parent then throws.
    View root = inflater.inflate(R.layout.adder_bar_more_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdderBarMorePopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in field order from list_view to guideline, and the first that comes back null
      // ends the search.
      id = R.id.list_view;
      View listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }
      id = R.id.layout_more_popup;
      View layoutMorePopup = ViewBindings.findChildViewById(rootView, id);
      if (layoutMorePopup == null) {
        break missingId;
      }
      id = R.id.close_button;
      View closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }
      id = R.id.edit_page_button;
      // edit_page_button and third_option_button must be CBCTAShadowButton; the other option and
      // close views are typed as plain View.
      CBCTAShadowButton editPageButton = ViewBindings.findChildViewById(rootView, id);
      if (editPageButton == null) {
        break missingId;
      }
      id = R.id.first_option_button;
      View firstOptionButton = ViewBindings.findChildViewById(rootView, id);
      if (firstOptionButton == null) {
        break missingId;
      }
      id = R.id.second_option_button;
      View secondOptionButton = ViewBindings.findChildViewById(rootView, id);
      if (secondOptionButton == null) {
        break missingId;
      }
      id = R.id.third_option_button;
      CBCTAShadowButton thirdOptionButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdOptionButton == null) {
        break missingId;
      }
      id = R.id.fourth_option_button;
      View fourthOptionButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthOptionButton == null) {
        break missingId;
      }
      // Guidelines are views too, so a layout missing any of the three fails here like any other
      // missing view.
      id = R.id.guide_adder_bar_more_popup_top;
      Guideline guideAdderBarMorePopupTop = ViewBindings.findChildViewById(rootView, id);
      if (guideAdderBarMorePopupTop == null) {
        break missingId;
      }
      id = R.id.guide_adder_bar_more_popup_left;
      Guideline guideAdderBarMorePopupLeft = ViewBindings.findChildViewById(rootView, id);
      if (guideAdderBarMorePopupLeft == null) {
        break missingId;
      }
      id = R.id.button_group_container;
      View buttonGroupContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroupContainer == null) {
        break missingId;
      }
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }
      // Throws ClassCastException if the root is not a ConstraintLayout, even with all twelve
      // children found.
      return new AdderBarMorePopupBinding((ConstraintLayout) rootView, listView, layoutMorePopup, closeButton, editPageButton, firstOptionButton, secondOptionButton, thirdOptionButton, fourthOptionButton, guideAdderBarMorePopupTop, guideAdderBarMorePopupLeft, buttonGroupContainer, guideline);
    }
    // Example: if the first eight views exist but guide_adder_bar_more_popup_top does not, id
    // holds that guideline's id and the message names it; the three later views are never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
