/*
 * Deferred factory behind TemplateFeedActivity's lazy viewModel delegate. The constructor only
 * stores its five arguments, so nothing is built until the Lazy is first read. invoke then
 * forwards them, with the TemplateBrowserViewModel Kotlin class, to p.d.b.a.e.a.a.a and returns
 * the ViewModel it yields.
 */
package com.garviria.android.renrenex.ui.template;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;

import com.garviria.android.lib.content.template.domain.TemplateBrowserViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class BrowserViewModelFactory extends Lambda implements Function0 {
    final ComponentActivity activity;
    final p.d.c.k.a qualifier;
    final Function0 state;
    final Function0 owner;
    final Function0 parameters;

    public BrowserViewModelFactory(ComponentActivity activity, p.d.c.k.a qualifier, Function0 state, Function0 owner, Function0 parameters) {
        super(0);
        this.activity = activity;
        this.qualifier = qualifier;
        this.state = state;
        this.owner = owner;
        this.parameters = parameters;
    }

    @Override
    public final ViewModel invoke() {
        // The Kotlin class argument selects the view model type. The qualifier, state and
        // parameters are forwarded as given, including the nulls the activity passes.
        return p.d.b.a.e.a.a.a(this.activity, this.qualifier, this.state, this.owner, Reflection.getOrCreateKotlinClass(TemplateBrowserViewModel.class), this.parameters);
    }
}
