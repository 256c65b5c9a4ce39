/*
 * Passes each apply-to-all value to BorderColorPresenter.setApplyAllEnabled and returns Unit to
 * fit Kotlin's one-argument function type. BorderPickerView.bindClicks feeds it the throttled
 * checked state of the apply-to-all box.
 */
package com.garviria.renrenex.view.picker.border;

import com.garviria.renrenex.editor.pickers.BorderColorPresenter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ApplyToAllConsumer extends Lambda<Unit> implements Function1<Boolean, Unit> {
    final BorderColorPresenter borderWidget;

    public final void applyToAll(Boolean enabled) {
        BorderColorPresenter borderWidget = this.borderWidget;
        borderWidget.setApplyAllEnabled(enabled);
    }

    @Override
    public Unit invoke(Boolean enabled) {
        applyToAll(enabled);
        return Unit.INSTANCE;
    }

    public ApplyToAllConsumer(BorderColorPresenter borderWidget) {
        super(1);
        this.borderWidget = borderWidget;
    }
}
