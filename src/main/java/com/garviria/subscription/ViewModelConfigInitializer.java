/*
 * No-argument function that resolves an IUserIapRepository by its Kotlin class, starting from the
 * stored callbacks receiver and passing the qualifier and parameters function through unchanged.
 * VipPopUpActivity wraps it in a synchronized Lazy, so the repository is looked up once, when
 * first read.
 */
package com.garviria.subscription;

import android.content.ComponentCallbacks;

import com.garviria.repository.IUserIapRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ViewModelConfigInitializer extends Lambda implements Function0 {
    final ComponentCallbacks callbacks;
    final p.d.c.k.a qualifier;
    final Function0 parameters;

    public ViewModelConfigInitializer(ComponentCallbacks callbacks, p.d.c.k.a qualifier, Function0 parameters) {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
        this.callbacks = callbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        ComponentCallbacks receiver = this.callbacks;
        p.d.c.k.a qualifier = this.qualifier;
        Function0 parameters = this.parameters;
        return p.d.a.b.a.a.a(receiver).d().i().g(Reflection.getOrCreateKotlinClass(IUserIapRepository.class),
                qualifier, parameters);
    }
}
