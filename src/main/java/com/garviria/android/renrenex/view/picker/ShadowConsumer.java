package com.garviria.android.renrenex.view.picker;

import app.editor.widget.border.BorderWidget;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Passes each shadow check state to the widget. invoke returns Unit so the class fits the
 * Function1 callback that subscribeUntil receives.
 */
final class ShadowConsumer extends Lambda implements Function1<Boolean, Unit> {
    final BorderWidget borderWidget;

    public final void applyShadow(Boolean it) {
        BorderWidget borderWidget = this.borderWidget;
        borderWidget.setShadow(it);
    }

    @Override
    public Unit invoke(Boolean bool) {
        applyShadow(bool);
        return Unit.INSTANCE;
    }


    public ShadowConsumer(BorderWidget borderWidget) {
        super(1);
        this.borderWidget = borderWidget;
    }

}
