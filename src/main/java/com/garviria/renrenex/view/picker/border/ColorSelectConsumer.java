/*
 * Forwards each color option to BorderColorPresenter.selectColorOption and returns Unit to fit
 * Kotlin's one-argument function type. BorderPickerView subscribes it to colorSelectSubject, which
 * its color adapter fills with tapped options.
 */
package com.garviria.renrenex.view.picker.border;

import option.Option;

import com.garviria.renrenex.editor.pickers.BorderColorPresenter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ColorSelectConsumer extends Lambda<Unit> implements Function1<Option, Unit> {
    final BorderColorPresenter borderWidget;

    public final void selectColor(Option colorOption) {
        BorderColorPresenter borderWidget = this.borderWidget;
        borderWidget.selectColorOption(colorOption);
    }

    @Override
    public Unit invoke(Option colorOption) {
        selectColor(colorOption);
        return Unit.INSTANCE;
    }

    public ColorSelectConsumer(BorderColorPresenter borderWidget) {
        super(1);
        this.borderWidget = borderWidget;
    }
}
