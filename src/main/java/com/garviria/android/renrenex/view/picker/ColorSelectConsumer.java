package com.garviria.android.renrenex.view.picker;

import com.garviria.android.renrenex.model.color.ColorOption;

import app.editor.widget.border.BorderWidget;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Passes a color tapped in the picker list to the widget. The list's highlight is redrawn only
 * when the widget emits its selected color.
 */
final class ColorSelectConsumer extends Lambda implements Function1<ColorOption, Unit> {
    final BorderWidget borderWidget;

    public final void selectColor(ColorOption it) {
        BorderWidget borderWidget = this.borderWidget;
        borderWidget.selectColor(it);
    }

    @Override
    public Unit invoke(ColorOption colorOption) {
        selectColor(colorOption);
        return Unit.INSTANCE;
    }

    public ColorSelectConsumer(BorderWidget borderWidget) {
        super(1);
        this.borderWidget = borderWidget;
    }
}
