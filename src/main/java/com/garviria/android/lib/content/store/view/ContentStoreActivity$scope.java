/*
 * Each invoke passes the stored activity as both arguments to a static factory; the activity gives
 * one instance to its view model producer as the owner source.
 */
package com.garviria.android.lib.content.store.view;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContentStoreActivity$scope extends Lambda<p.d.b.a.a> implements Function0<p.d.b.a.a> {
    final ComponentActivity activity;

    @Override
    public final p.d.b.a.a invoke() {
        return p.d.b.a.a.c.a(this.activity, this.activity);
    }

    public ContentStoreActivity$scope(ComponentActivity componentActivity) {
        super(0);
        this.activity = componentActivity;
    }
}
