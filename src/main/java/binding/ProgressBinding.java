/*
 * Wraps a view whose root is itself a ProgressBar, with no children to look up.
 */
package binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public final class ProgressBinding {
  @NonNull
  private final ProgressBar rootView;

  private ProgressBinding(@NonNull ProgressBar rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException naming rootView. Any root that is not a
    // ProgressBar fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ProgressBinding((ProgressBar) rootView);
  }
}
