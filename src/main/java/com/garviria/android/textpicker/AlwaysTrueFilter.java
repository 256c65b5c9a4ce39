/*
 * Stateless singleton Rx Function whose answer never depends on its input.
 */
package com.garviria.android.textpicker;

import com.garviria.android.renrenex.model.option.ColorOption;

import io.reactivex.functions.Function;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// Maps every options list to true.
final class AlwaysTrueFilter implements Function {
	public static final AlwaysTrueFilter INSTANCE;

	public final boolean acceptAll(@NotNull List<? extends ColorOption> it) {
		return true;
	}

	@Override
	public Object apply(Object value) {
		// A non-List argument fails the cast with ClassCastException; any List, empty included,
		// returns boxed true.
		return acceptAll((List)value);
	}

	AlwaysTrueFilter() {
	}

	static {
		AlwaysTrueFilter instance = new AlwaysTrueFilter();
		INSTANCE = instance;
	}
}
