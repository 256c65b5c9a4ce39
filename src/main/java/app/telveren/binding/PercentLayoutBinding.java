/*
 * Wraps a view that has no bound children by casting it to PercentRelativeLayout. Only bind
 * creates an instance, and unlike the other bindings this one has no inflate method.
 */
package app.telveren.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.percentlayout.widget.PercentRelativeLayout;

public final class PercentLayoutBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  private PercentLayoutBinding(@NonNull PercentRelativeLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PercentLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PercentLayoutBinding((PercentRelativeLayout) rootView);
  }
}
