/*
 * Gives typed access to a seek-bar row: a ConstraintLayout root with an icon image, label text,
 * seek bar and value image. inflate builds the tree from LayoutIds.seekBar and hands the root to
 * bind. bind looks the children up by id in order and throws a NullPointerException naming the
 * first one not found.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import resourceids.LayoutIds;
import resourceids.ViewIds;

public final class SeekBarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final AppCompatTextView labelText;

  @NonNull
  public final ConstraintLayout controlLayout;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final AppCompatImageView valueImage;

  /**
   * bind passes the same object as rootView and controlLayout, so getRoot() and controlLayout are
   * interchangeable.
   */
  private SeekBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView iconImage, @NonNull AppCompatTextView labelText,
      @NonNull ConstraintLayout controlLayout, @NonNull AppCompatSeekBar seekBar,
      @NonNull AppCompatImageView valueImage) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.labelText = labelText;
    this.controlLayout = controlLayout;
    this.seekBar = seekBar;
    this.valueImage = valueImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekBarBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Because inflation uses false and addView is called afterwards, a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(LayoutIds.seekBar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeekBarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = ViewIds.seekBarIcon;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.seekBarLabel;
      AppCompatTextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // controlLayout is the root itself, not a looked-up child, so no id is checked here; the
      // cast runs only after icon and label are found, and it throws ClassCastException if the
      // root is another ViewGroup type.
      ConstraintLayout controlLayout = (ConstraintLayout) rootView;

      id = ViewIds.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = ViewIds.valueImage;
      AppCompatImageView valueImage = ViewBindings.findChildViewById(rootView, id);
      if (valueImage == null) {
        break missingId;
      }

      return new SeekBarBinding(controlLayout, iconImage, labelText, controlLayout,
          seekBar, valueImage);
    }
    // id was set just before the failing lookup, so the message names that view; for example, a
    // missing seek bar yields the resource name of ViewIds.seekBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
