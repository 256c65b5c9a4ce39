/*
 * No-argument function that obtains the VipSubscriptionViewModel for an activity. It forwards the
 * activity, qualifier, scope, owner supplier, the view model's Kotlin class and the default extras
 * to p.d.b.a.e.a.a.a. VipPopUpActivity builds it with a null qualifier, scope and extras and a
 * ScopeOwnerInitializer as owner. It then wraps the function in an unsynchronized Lazy, so the
 * result is computed once and must be read from a single thread.
 */
package com.garviria.subscription;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ViewModelLazyInitializer extends Lambda implements Function0 {
    final ComponentActivity activity;
    final p.d.c.k.a qualifier;
    final Function0 scope;
    final Function0 owner;
    final Function0 defaultExtras;

    public ViewModelLazyInitializer(ComponentActivity activity, p.d.c.k.a qualifier, Function0 scope,
                                    Function0 owner, Function0 defaultExtras) {
        super(0);
        this.activity = activity;
        this.qualifier = qualifier;
        this.scope = scope;
        this.owner = owner;
        this.defaultExtras = defaultExtras;
    }

    @Override
    public final ViewModel invoke() {
        ComponentActivity activity = this.activity;
        p.d.c.k.a qualifier = this.qualifier;
        Function0 scope = this.scope;
        Function0 owner = this.owner;
        return p.d.b.a.e.a.a.a(activity, qualifier, scope, owner, Reflection.getOrCreateKotlinClass(VipSubscriptionViewModel.class),
                this.defaultExtras);
    }
}
