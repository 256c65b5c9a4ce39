package com.garviria.android.renrenex.view.picker;

import app.collage.picker.grid.TorviVexWidget;

import com.garviria.android.renrenex.model.widget.Widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Pushes each mapped border width into the bound widget; the cast throws unless it is a
 * TorviVexWidget.
 */
final class BorderWidthBinder extends Lambda implements Function1<Float, Unit> {
    final Widget $widget;

    BorderWidthBinder(Widget widget) {
        super(1);
        this.$widget = widget;
    }

    /**
     * Receives values already divided by 1000, e.g. progress 25 arrives as 0.025.
     */
    public final void applyBorderWidth(Float it) {
        TorviVexWidget gridWidget = (TorviVexWidget) this.$widget;
        gridWidget.setBorderWidth(it.floatValue());
    }

    @Override
    public Unit invoke(Float f2) {
        applyBorderWidth(f2);
        return Unit.INSTANCE;
    }
}
