/*
 * Zero-argument function: each invoke passes the stored activity twice to p.d.b.a.a.c.a and
 * returns the result. TemplateFeedActivity gives it to BrowserViewModelFactory as the owner
 * argument.
 */
package com.garviria.android.renrenex.ui.template;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityScopeProvider extends Lambda implements Function0 {
    final ComponentActivity activity;

    public ActivityScopeProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final p.d.b.a.a invoke() {
        return p.d.b.a.a.c.a(this.activity, this.activity);
    }
}
