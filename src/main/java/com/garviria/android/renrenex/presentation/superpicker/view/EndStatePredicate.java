/*
 * Tests load phases and answers true only for LoadState.Phase.END; the class keeps no state, so
 * the shared INSTANCE can serve every caller.
 */
package com.garviria.android.renrenex.presentation.superpicker.view;

import com.garviria.android.renrenex.LoadState;

import io.reactivex.functions.l_2;

final class EndStatePredicate<T> implements l_2<LoadState.Phase> {
  public static final EndStatePredicate INSTANCE = new EndStatePredicate<>();

  @Override
  public final boolean b(LoadState.Phase p) {
    k.g0.d.j_2.g(p, "state");
    return p == LoadState.Phase.END;
  }
}
