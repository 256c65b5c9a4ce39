package com.garviria.renrenex.view.picker.border;

import com.garviria.renrenex.editor.pickers.BorderColorPresenter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Completes borderWidget.closeSignal for every click. The click object itself is ignored, so any emitted
 * value triggers it.
 */
final class ApplyClickAction extends Lambda<Unit> implements Function1<Object, Unit> {
    final BorderColorPresenter borderWidget;

    public final void onApplyClicked(Object click) {
        this.borderWidget.getCloseSignal().onComplete();
    }

    @Override
    public Unit invoke(Object click) {
        onApplyClicked(click);
        return Unit.INSTANCE;
    }

    public ApplyClickAction(BorderColorPresenter borderWidget) {
        super(1);
        this.borderWidget = borderWidget;
    }

}
