package com.garviria.android.renrenex.view.picker;

import app.editor.widget.border.BorderWidget;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Calls borderWidget.apply() for every click. The click object itself is ignored, so any emitted
 * value triggers it.
 */
final class ApplyClickAction extends Lambda implements Function1<Object, Unit> {
    final BorderWidget borderWidget;

    public final void onApplyClicked(Object it) {
        this.borderWidget.apply();
    }

    @Override
    public Unit invoke(Object obj) {
        onApplyClicked(obj);
        return Unit.INSTANCE;
    }

    public ApplyClickAction(BorderWidget borderWidget) {
        super(1);
        this.borderWidget = borderWidget;
    }

}
