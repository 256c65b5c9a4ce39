/*
 * No-argument function that builds a p.d.b.a.a value by passing the same activity twice to the
 * factory held in p.d.b.a.a.c. VipPopUpActivity supplies it as the owner argument when resolving
 * its view model.
 */
package com.garviria.subscription;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScopeOwnerInitializer extends Lambda<p.d.b.a.a> implements Function0<p.d.b.a.a> {
    final ComponentActivity activity;

    public ScopeOwnerInitializer(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final p.d.b.a.a invoke() {
        p.d.b.a.a.a_2 ownerFactory = p.d.b.a.a.c;
        ComponentActivity activity = this.activity;
        return ownerFactory.a(activity, activity);
    }
}
