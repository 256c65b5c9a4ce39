/*
 * Binds a layout whose only required child is one AppCompatTextView, checking it inline without a
 * labeled block because there is just one lookup.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class SingleTextBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView messageText;

  private SingleTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView messageText) {
    this.rootView = rootView;
    this.messageText = messageText;
  }

  @NonNull
  public static SingleTextBinding bind(@NonNull View rootView) {
    int id = res.ViewIds.messageText;
    AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
    // The missing-view check runs before the root cast at the return, so a missing text view
    // raises NullPointerException even when the root is not a ConstraintLayout.
    if (messageText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SingleTextBinding((ConstraintLayout) rootView, messageText);
  }
}
