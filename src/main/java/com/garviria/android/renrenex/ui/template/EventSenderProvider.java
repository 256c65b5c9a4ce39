/*
 * Lazy source of the EventSender that TemplateFeedActivity uses for filter analytics. invoke
 * starts from the stored ComponentCallbacks, which is the activity, and follows the chain
 * p.d.a.b.a.a.a(...).d().i(). It passes the EventSender Kotlin class, the qualifier and the
 * parameters to g and returns the result untyped.
 */
package com.garviria.android.renrenex.ui.template;

import android.content.ComponentCallbacks;

import com.renrenex.analytics.EventSender;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class EventSenderProvider extends Lambda implements Function0 {
    final ComponentCallbacks callbacks;
    final p.d.c.k.a qualifier;
    final Function0 parameters;

    public EventSenderProvider(ComponentCallbacks callbacks, p.d.c.k.a qualifier, Function0 parameters) {
        super(0);
        this.callbacks = callbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        ComponentCallbacks callbacks = this.callbacks;
        return p.d.a.b.a.a.a(callbacks).d().i().g(Reflection.getOrCreateKotlinClass(EventSender.class), this.qualifier, this.parameters);
    }
}
