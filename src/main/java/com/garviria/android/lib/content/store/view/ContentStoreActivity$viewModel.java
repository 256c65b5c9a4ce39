/*
 * Builds the activity's ContentStoreViewModel when invoked, handing the activity, qualifier,
 * producers and the view model's Kotlin class to one static factory; the activity wraps it in a
 * Lazy so the factory runs once, on first access.
 */
package com.garviria.android.lib.content.store.view;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;

import com.garviria.android.lib.content.store.domain.ContentStoreViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ContentStoreActivity$viewModel extends Lambda implements Function0 {
    final ComponentActivity activity;
    final p.d.c.k.a qualifier;
    final Function0 extrasProducer;
    final Function0 ownerProducer;
    final Function0 parameters;

    @Override
    public final ViewModel invoke() {
        return p.d.b.a.e.a.a.a(this.activity, this.qualifier, this.parameters, this.ownerProducer,
                Reflection.getOrCreateKotlinClass(ContentStoreViewModel.class), this.extrasProducer);
    }

    /**
     * Argument order differs from field order: the third argument becomes parameters, the fourth
     * ownerProducer and the fifth extrasProducer, so the scope the activity passes fourth lands in
     * ownerProducer.
     */
    public ContentStoreActivity$viewModel(ComponentActivity componentActivity, p.d.c.k.a qualifier,
            Function0 function0, Function0 function02, Function0 function03) {
        super(0);
        this.activity = componentActivity;
        this.qualifier = qualifier;
        this.parameters = function0;
        this.ownerProducer = function02;
        this.extrasProducer = function03;
    }
}
