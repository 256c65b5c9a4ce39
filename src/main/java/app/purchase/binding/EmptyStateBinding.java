/*
 * Binds the empty-state layout, whose root ConstraintLayout is also the only bound view, so
 * getRoot and layoutEmptyState return the same object. inflate adds the root to parent only when
 * attachToParent is true, then calls bind.
 */
package app.purchase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.purchase.PurchaseLayouts;

public final class EmptyStateBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layoutEmptyState;

  private EmptyStateBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ConstraintLayout layoutEmptyState) {
    this.rootView = rootView;
    this.layoutEmptyState = layoutEmptyState;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyStateBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final var root = inflater.inflate(PurchaseLayouts.emptyState, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    return bind(root);
  }

  @NonNull
  public static EmptyStateBinding bind(@NonNull final View rootView) {
    // bind does no child lookups; it only rejects a null root and casts it. A root that is not a
    // ConstraintLayout fails with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new EmptyStateBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView);
  }
}
