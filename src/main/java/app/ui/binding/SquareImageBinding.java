/*
 * Wraps a layout whose only referenced view is its root, a SquareImageView, so bind only checks
 * for null and casts. inflate creates the view detached and adds it to the parent only when asked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garviria.widget.SquareImageView;

import app.res.ids.MenuMarker;

public final class SquareImageBinding {
  @NonNull
  private final SquareImageView rootView;

  private SquareImageBinding(@NonNull SquareImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public SquareImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SquareImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(MenuMarker.squareImage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquareImageBinding bind(@NonNull View rootView) {
    // The explicit check throws a NullPointerException carrying the parameter name; the non-null
    // annotation alone only serves as a lint hint.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    return new SquareImageBinding((SquareImageView) rootView);
  }
}
