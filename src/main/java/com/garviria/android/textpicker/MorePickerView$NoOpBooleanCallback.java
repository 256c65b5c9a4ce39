/*
 * Kotlin Function1 singleton that ignores its Boolean argument and returns Unit. MorePickerView
 * uses it as the outline callback until bind installs one tied to a widget.
 */
package com.garviria.android.textpicker;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class MorePickerView$NoOpBooleanCallback extends Lambda implements Function1 {
    public static final MorePickerView$NoOpBooleanCallback INSTANCE = new MorePickerView$NoOpBooleanCallback();

    public final void acceptValue(boolean value) {
    }

    @Override
    public Object invoke(Object object) {
        // The unboxing cast means a null argument throws NullPointerException.
        this.acceptValue((Boolean) object);
        return Unit.INSTANCE;
    }

    MorePickerView$NoOpBooleanCallback() {
        super(1);
    }
}
