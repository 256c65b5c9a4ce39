package com.garviria.android.textpicker;

import com.garviria.android.renrenex.model.widget.Widget;
import com.garviria.android.textpicker.widget.MoreWidget;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Kotlin Function1 that forwards a checkbox state to the outline subject of the MoreWidget it was
 * built with.
 */
final class MorePickerView$OutlineCheckedListener extends Lambda implements Function1 {
    final Widget widget;

    /**
     * Pushes the inverse of the given state, because the caller passes the state from before the
     * click. Example: an unchecked box gives false, and true is pushed.
     */
    public final void applyOutlineChecked(boolean checked) {
        ((MoreWidget) this.widget).getOutlineCheckedSubject().onNext(!checked);
    }

    @Override
    public Object invoke(Object object) {
        this.applyOutlineChecked((Boolean) object);
        return Unit.INSTANCE;
    }

    MorePickerView$OutlineCheckedListener(Widget widget) {
        super(1);
        this.widget = widget;
    }
}
