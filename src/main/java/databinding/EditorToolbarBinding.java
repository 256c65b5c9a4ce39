/*
 * Binds the editor_toolbar layout, which holds one ComposeView and six ImageView buttons, to
 * public final fields. Callers get an instance from inflate, which creates the tree and passes it
 * to bind, or from bind directly on a tree they already have. bind fetches the seven children in
 * declaration order and constructs the binding only when none is missing. The first missing id is
 * turned into its resource name for the NullPointerException message.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the editor_toolbar layout.
 */
public final class EditorToolbarBinding implements ViewBinding {
  /**
   * Cast from the view given to bind. That view is both the search root for the children and the
   * view returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final ImageView pickerButton;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ImageView redoButton;

  @NonNull
  public final ImageView undoButton;

  private EditorToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ComposeView composeView, @NonNull ImageView doneButton, @NonNull ImageView editButton, @NonNull ImageView pickerButton, @NonNull ImageView playButton, @NonNull ImageView redoButton, @NonNull ImageView undoButton) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.doneButton = doneButton;
    this.editButton = editButton;
    this.pickerButton = pickerButton;
    this.playButton = playButton;
    this.redoButton = redoButton;
    this.undoButton = undoButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the returned
    // root starts detached and without them until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorToolbarBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is never attached by the inflater itself. addView below does it, which makes a null
    // parent with attachToParent true throw NullPointerException.
    View root = inflater.inflate(R.layout.editor_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorToolbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Each lookup first stores its id, so when a break leaves the block, id still names the view
      // that failed. Example: compose_view and done_button present, edit_button absent, gives a
      // message with edit_button's resource name.
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }
      id = R.id.done_button;
      ImageView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }
      id = R.id.edit_button;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }
      id = R.id.picker_button;
      ImageView pickerButton = ViewBindings.findChildViewById(rootView, id);
      if (pickerButton == null) {
        break missingId;
      }
      id = R.id.play_button;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }
      id = R.id.redo_button;
      ImageView redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }
      id = R.id.undo_button;
      // The result is assigned to an ImageView, so a view with this id of another class throws
      // ClassCastException here instead of reaching the missing-id path.
      ImageView undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }
      // Reached only when all seven lookups succeeded, so every field of the new binding is
      // non-null.
      return new EditorToolbarBinding((ConstraintLayout) rootView, composeView, doneButton, editButton, pickerButton, playButton, redoButton, undoButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
