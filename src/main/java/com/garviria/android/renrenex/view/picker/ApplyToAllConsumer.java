package com.garviria.android.renrenex.view.picker;

import app.editor.widget.border.BorderWidget;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Passes each apply-to-all check state to the widget. invoke returns Unit so the class can be
 * handed to subscribeUntil.
 */
final class ApplyToAllConsumer extends Lambda implements Function1<Boolean, Unit> {
    final BorderWidget borderWidget;

    public final void applyToAll(Boolean it) {
        BorderWidget borderWidget = this.borderWidget;
        borderWidget.setApplyToAll(it);
    }

    @Override
    public Unit invoke(Boolean bool) {
        applyToAll(bool);
        return Unit.INSTANCE;
    }

    public ApplyToAllConsumer(BorderWidget borderWidget) {
        super(1);
        this.borderWidget = borderWidget;
    }
}
