/*
 * Hands each shadow checkbox value to BorderColorPresenter.setShadowEnabled and returns Unit to
 * fit Kotlin's function type. BorderPickerView.bindClicks feeds it the throttled checked state
 * read after each tap on the shadow box.
 */
package com.garviria.renrenex.view.picker.border;

import com.garviria.renrenex.editor.pickers.BorderColorPresenter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ShadowConsumer extends Lambda<Unit> implements Function1<Boolean, Unit> {
    final BorderColorPresenter borderWidget;

    public final void applyShadow(Boolean enabled) {
        BorderColorPresenter borderWidget = this.borderWidget;
        borderWidget.setShadowEnabled(enabled);
    }

    @Override
    public Unit invoke(Boolean enabled) {
        applyShadow(enabled);
        return Unit.INSTANCE;
    }


    public ShadowConsumer(BorderColorPresenter borderWidget) {
        super(1);
        this.borderWidget = borderWidget;
    }

}
