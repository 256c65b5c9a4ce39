package com.garviria.android.renrenex.view.picker;

import app.collage.picker.grid.TorviVexWidget;

import com.garviria.android.renrenex.model.widget.Widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Pushes each mapped roundness into the bound widget; the cast throws unless it is a
 * TorviVexWidget.
 */
final class RoundednessBinder extends Lambda implements Function1<Float, Unit> {
    final Widget $widget;

    RoundednessBinder(Widget widget) {
        super(1);
        this.$widget = widget;
    }

    /**
     * Receives values already divided by 100, e.g. progress 40 arrives as 0.4.
     */
    public final void applyRoundedness(Float it) {
        TorviVexWidget gridWidget = (TorviVexWidget) this.$widget;
        gridWidget.setRoundness(it.floatValue());
    }

    @Override
    public Unit invoke(Float f2) {
        applyRoundedness(f2);
        return Unit.INSTANCE;
    }
}
