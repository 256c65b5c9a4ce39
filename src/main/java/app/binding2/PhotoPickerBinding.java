/*
 * Holds typed references to the views of the photo_picker layout so callers can reach them without
 * searching the tree again. inflate creates the view tree and passes it to bind. bind looks up
 * each required child by id in a fixed order and throws NullPointerException naming the first id
 * it cannot find. The root must be a ConstraintLayout, and it also serves as bottomLayout. All
 * fields are final and set once in the private constructor, so a binding exists only after every
 * lookup has succeeded.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.widget.view.CheckableImageView;

import androidx.viewbinding.ViewBindings;

import resourceids.LayoutIds;
import resourceids.ViewIds;

public final class PhotoPickerBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot. It is the same object as
   * bottomLayout, because bind passes rootView for both.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final AppCompatTextView footerText;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final CheckableImageView optionOne;

  @NonNull
  public final CheckableImageView optionTwo;

  @NonNull
  public final CheckableImageView optionThree;

  @NonNull
  public final CheckableImageView optionFour;

  @NonNull
  public final CheckableImageView optionFive;

  @NonNull
  public final CheckableImageView optionSix;

  /**
   * Not a separate child: bind sets it to the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final AppCompatTextView labelOne;

  @NonNull
  public final AppCompatTextView labelTwo;

  @NonNull
  public final AppCompatTextView labelThree;

  @NonNull
  public final AppCompatTextView labelFour;

  @NonNull
  public final AppCompatTextView labelFive;

  @NonNull
  public final AppCompatTextView labelSix;

  /**
   * Only bind calls this, and only after every lookup succeeded, so each argument is non-null. The
   * argument order must match the call at the end of bind exactly: several parameters share a
   * type, so a swap would still compile.
   */
  private PhotoPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull RecyclerView list,
      @NonNull AppCompatTextView headerText, @NonNull ConstraintLayout footerLayout,
      @NonNull AppCompatTextView footerText, @NonNull Guideline startGuideline,
      @NonNull Guideline centerGuideline, @NonNull Guideline endGuideline,
      @NonNull CheckableImageView optionOne, @NonNull CheckableImageView optionTwo,
      @NonNull CheckableImageView optionThree, @NonNull CheckableImageView optionFour,
      @NonNull CheckableImageView optionFive, @NonNull CheckableImageView optionSix,
      @NonNull ConstraintLayout bottomLayout, @NonNull AppCompatTextView labelOne,
      @NonNull AppCompatTextView labelTwo, @NonNull AppCompatTextView labelThree,
      @NonNull AppCompatTextView labelFour, @NonNull AppCompatTextView labelFive,
      @NonNull AppCompatTextView labelSix) {
    this.root = rootView;
    this.contentLayout = contentLayout;
    this.list = list;
    this.headerText = headerText;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.startGuideline = startGuideline;
    this.centerGuideline = centerGuideline;
    this.endGuideline = endGuideline;
    this.optionOne = optionOne;
    this.optionTwo = optionTwo;
    this.optionThree = optionThree;
    this.optionFour = optionFour;
    this.optionFive = optionFive;
    this.optionSix = optionSix;
    this.bottomLayout = bottomLayout;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates with attachToParent false even when attaching, so the inflater can still use parent
   * to build layout params for the root, and then adds the root itself. Passing true with a null
   * parent fails at addView. The result is bound straight away, so a layout lacking a required
   * view throws here too.
   */
  @NonNull
  public static PhotoPickerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.photo_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoPickerBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    // Lookups run in this fixed order and stop at the first miss, so the error names only the
    // earliest absent view; for example, if both list and footer_text are missing, the message
    // cites list.
    missingId: {
      id = ViewIds.content_layout;
      // findChildViewById searches the children of rootView rather than rootView itself, and
      // returns null instead of throwing when the id is absent.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ViewIds.header_text;
      AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = ViewIds.footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ViewIds.footer_text;
      AppCompatTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ViewIds.start_guideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = ViewIds.center_guideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = ViewIds.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = ViewIds.option_one;
      CheckableImageView optionOne = ViewBindings.findChildViewById(rootView, id);
      if (optionOne == null) {
        break missingId;
      }

      id = ViewIds.option_two;
      CheckableImageView optionTwo = ViewBindings.findChildViewById(rootView, id);
      if (optionTwo == null) {
        break missingId;
      }

      id = ViewIds.option_three;
      CheckableImageView optionThree = ViewBindings.findChildViewById(rootView, id);
      if (optionThree == null) {
        break missingId;
      }

      id = ViewIds.option_four;
      CheckableImageView optionFour = ViewBindings.findChildViewById(rootView, id);
      if (optionFour == null) {
        break missingId;
      }

      id = ViewIds.option_five;
      CheckableImageView optionFive = ViewBindings.findChildViewById(rootView, id);
      if (optionFive == null) {
        break missingId;
      }

      id = ViewIds.option_six;
      CheckableImageView optionSix = ViewBindings.findChildViewById(rootView, id);
      if (optionSix == null) {
        break missingId;
      }

      // No lookup here: the root is cast and reused as bottomLayout. A root that is not a
      // ConstraintLayout throws ClassCastException at this point, before any label is checked, and
      // id is not updated.
      ConstraintLayout bottomLayout = (ConstraintLayout) rootView;

      id = ViewIds.label_one;
      AppCompatTextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ViewIds.label_two;
      AppCompatTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = ViewIds.label_three;
      AppCompatTextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = ViewIds.label_four;
      AppCompatTextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = ViewIds.label_five;
      AppCompatTextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = ViewIds.label_six;
      AppCompatTextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so root and bottomLayout refer to one object.
      return new PhotoPickerBinding((ConstraintLayout) rootView, contentLayout, list, headerText,
          footerLayout, footerText, startGuideline, centerGuideline, endGuideline, optionOne,
          optionTwo, optionThree, optionFour, optionFive, optionSix, bottomLayout, labelOne,
          labelTwo, labelThree, labelFour, labelFive, labelSix);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable. NullPointerException is the same exception every binding in these files throws for
    // a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
