/*
 * Called with a border slider progress value, which it ignores, and emits a new Object on the
 * bound widget's border change events; the cast throws unless the widget is a TorviVexWidget.
 */
package com.garviria.android.renrenex.view.picker;

import app.collage.picker.grid.TorviVexWidget;

import com.garviria.android.renrenex.model.widget.Widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ProgressCommitter extends Lambda implements Function1<Integer, Unit> {
    final Widget $widget;

    ProgressCommitter(Widget widget) {
        super(1);
        this.$widget = widget;
    }

    public final void emitChange(Integer it) {
        ((TorviVexWidget) this.$widget).getBorderChangeEvents().emit(new Object());
    }

    @Override
    public Unit invoke(Integer num) {
        emitChange(num);
        return Unit.INSTANCE;
    }
}
