/*
 * Adapts SuggestionController.createSuggestions to a four-argument callable that takes plain
 * Objects, and returns whatever createSuggestions returns for those photos, count, algorithm and
 * flag.
 */
package com.garviria.android.renrenex.presentation.superpicker.view;

import com.garviria.android.renrenex.controller.grid.suggestion.SuggestionController;
import com.garviria.android.renrenex.model.PhotoInfo;
import com.garviria.android.renrenex.model.Collage;

import io.reactivex.o_2;

import java.util.List;

import k.g0.c.r_2;
import k.g0.d.j_2;
import k.g0.d.k_2;

final class SuggestionFunction extends k_2 implements r_2 {
  public static final SuggestionFunction INSTANCE = new SuggestionFunction();

  @Override
  public Object c(Object photos, Object count, Object algorithm, Object after) {
    // Casts the arguments in order: photos must be a List, count any Number, algorithm a String
    // and after a Boolean. The count is truncated by intValue, so 2.7 becomes 2. A wrong type
    // throws ClassCastException, and a null after throws NullPointerException when it is unboxed.
    return loadSuggestions((List) photos, ((Number) count).intValue(), (String) algorithm, ((Boolean) after));
  }

  public final o_2<List<Collage>> loadSuggestions(List<? extends PhotoInfo> photos, int count, String algorithm, boolean after) {
    j_2.g(photos, "photos");
    j_2.g(algorithm, "algorithm");
    return SuggestionController.createSuggestions(photos, count, algorithm, after);
  }

  SuggestionFunction() {
    super(4);
  }
}
