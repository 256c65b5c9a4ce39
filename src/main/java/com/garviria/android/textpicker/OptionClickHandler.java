/*
 * Forwards a clicked option's Integer to the select-color signal of the widget given at
 * construction.
 */
package com.garviria.android.textpicker;

import com.garviria.android.renrenex.model.widget.PickerWidget;
import com.garviria.android.textpicker.widget.ColorWidget;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class OptionClickHandler extends Lambda implements Function1 {
	final PickerWidget widget;

	/**
	 * The stored widget must be a ColorWidget; otherwise the cast fails on the first click, not at
	 * construction.
	 */
	public final void selectOption(Integer it) {
		((ColorWidget)widget).getSelectColorSignal().d(it);
	}

	@Override
	public Object invoke(Object value) {
		selectOption((Integer) value);
		return Unit.INSTANCE;
	}

	OptionClickHandler(PickerWidget widget) {
		super(1);
		this.widget = widget;
	}
}
