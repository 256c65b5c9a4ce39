/*
 * Inflates or wraps the text_picker layout and exposes its children as final fields: a
 * ConstraintLayout root holding a text input, a toolbar panel, a container FrameLayout, style and
 * alignment icons and a row of buttons. inflate builds the tree unattached and passes it to bind.
 * bind finds fifteen required children in a fixed order and constructs the binding only when every
 * one is present. The first missing child ends the search with a NullPointerException whose
 * message carries that child's resource name. The root view is kept in a private field with no
 * accessor here.
 */
package textpicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.textpicker.MenuAction;
import com.garviria.renrenex.textpicker.TextPickerExitText;
import com.garviria.renrenex.textpicker.TwoFingerGestureFactory;

/**
 * View binding for {@code layout/text_picker}.
 */
public final class TextPickerBinding {
  @NonNull
  public final AppCompatImageView alignCenterIcon;

  @NonNull
  public final AppCompatImageView alignLeftIcon;

  @NonNull
  public final AppCompatImageView alignRightIcon;

  @NonNull
  public final AppCompatImageView boldIcon;

  @NonNull
  public final AppCompatImageView closeIcon;

  /**
   * Typed as plain ImageView, unlike the other icons, so any ImageView under color_icon satisfies
   * bind.
   */
  @NonNull
  public final ImageView colorIcon;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppCompatImageView italicIcon;

  /**
   * Bound from the text_input id, not from an id that matches this field's name.
   */
  @NonNull
  public final TextPickerExitText editInput;

  @NonNull
  public final AppCompatImageView btnKeyboard;

  @NonNull
  public final AppCompatImageView btnFont;

  @NonNull
  public final AppCompatImageView btnColor;

  @NonNull
  public final AppCompatImageView btnBackground;

  @NonNull
  public final AppCompatImageView btnMore;

  @NonNull
  public final ConstraintLayout toolbarPanel;

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * toolbarPanel comes right after editInput, ahead of the five button views, so parameter order
   * differs from field order. Eleven parameters share the AppCompatImageView type, so a call with
   * them in the wrong order still compiles but binds the wrong views; bind's call must follow this
   * exact order.
   */
  private TextPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView alignCenterIcon, @NonNull AppCompatImageView alignLeftIcon,
      @NonNull AppCompatImageView alignRightIcon, @NonNull AppCompatImageView boldIcon,
      @NonNull AppCompatImageView closeIcon, @NonNull ImageView colorIcon,
      @NonNull FrameLayout container, @NonNull AppCompatImageView italicIcon,
      @NonNull TextPickerExitText editInput, @NonNull ConstraintLayout toolbarPanel,
      @NonNull AppCompatImageView btnKeyboard, @NonNull AppCompatImageView btnFont,
      @NonNull AppCompatImageView btnColor, @NonNull AppCompatImageView btnBackground,
      @NonNull AppCompatImageView btnMore) {
    this.rootView = rootView;
    this.alignCenterIcon = alignCenterIcon;
    this.alignLeftIcon = alignLeftIcon;
    this.alignRightIcon = alignRightIcon;
    this.boldIcon = boldIcon;
    this.closeIcon = closeIcon;
    this.colorIcon = colorIcon;
    this.container = container;
    this.italicIcon = italicIcon;
    this.editInput = editInput;
    this.btnKeyboard = btnKeyboard;
    this.btnFont = btnFont;
    this.btnColor = btnColor;
    this.btnBackground = btnBackground;
    this.btnMore = btnMore;
    this.toolbarPanel = toolbarPanel;
  }

  @NonNull
  public static TextPickerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Parent supplies only layout params here; with attachToParent true, addView needs a non-null
    // parent.
    View root = inflater.inflate(MenuAction.text_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextPickerBinding bind(@NonNull View rootView) {
    int id;
    // Lookup runs through the alignment icons, bold, close, italic, color, input, toolbar and
    // container, then the buttons, which differs from the constructor order. If btn_font is
    // missing while all earlier children exist, id holds btn_font at the break and the message
    // names that resource.
    missingId: {
      id = TwoFingerGestureFactory.align_center_icon;
      AppCompatImageView alignCenterIcon = ViewBindings.findChildViewById(rootView, id);
      if (alignCenterIcon == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.align_left_icon;
      AppCompatImageView alignLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (alignLeftIcon == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.align_right_icon;
      AppCompatImageView alignRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (alignRightIcon == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.bold_icon;
      AppCompatImageView boldIcon = ViewBindings.findChildViewById(rootView, id);
      if (boldIcon == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.close_icon;
      AppCompatImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.italic_icon;
      AppCompatImageView italicIcon = ViewBindings.findChildViewById(rootView, id);
      if (italicIcon == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.color_icon;
      ImageView colorIcon = ViewBindings.findChildViewById(rootView, id);
      if (colorIcon == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.text_input;
      // A view of another class under text_input throws ClassCastException here rather than being
      // reported as missing.
      TextPickerExitText editInput = ViewBindings.findChildViewById(rootView, id);
      if (editInput == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.toolbar_panel;
      ConstraintLayout toolbarPanel = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPanel == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.btn_keyboard;
      AppCompatImageView btnKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyboard == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.btn_font;
      AppCompatImageView btnFont = ViewBindings.findChildViewById(rootView, id);
      if (btnFont == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.btn_color;
      AppCompatImageView btnColor = ViewBindings.findChildViewById(rootView, id);
      if (btnColor == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.btn_background;
      AppCompatImageView btnBackground = ViewBindings.findChildViewById(rootView, id);
      if (btnBackground == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.btn_more;
      AppCompatImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      // Arguments follow the constructor's positional order, not the lookup order above. The root
      // cast throws ClassCastException unless the layout root is a ConstraintLayout.
      return new TextPickerBinding((ConstraintLayout) rootView, alignCenterIcon, alignLeftIcon,
          alignRightIcon, boldIcon, closeIcon, colorIcon, container, italicIcon, editInput,
          toolbarPanel, btnKeyboard, btnFont, btnColor, btnBackground, btnMore);
    }
    // getResourceName turns the stored int id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
