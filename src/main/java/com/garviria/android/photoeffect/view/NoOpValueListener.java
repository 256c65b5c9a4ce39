/*
 * Default value-change callback for the slider: it takes an integer and does nothing, so callers
 * can invoke the listener without a null check.
 */
package com.garviria.android.photoeffect.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpValueListener extends Lambda implements Function1 {
    public final void accept(int value) {
    }

    @Override
    public Object invoke(Object value) {
        this.accept(((Number) value).intValue());
        return Unit.INSTANCE;
    }

    NoOpValueListener() {
        super(1);
    }

    /**
     * Stateless, so one shared instance serves every slider.
     */
    public static final NoOpValueListener INSTANCE;
    static {
        NoOpValueListener noopvaluelistener = new NoOpValueListener();
        INSTANCE = noopvaluelistener;
    }
}
