package com.garviria.renrenex.multipage.di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Opens the Koin scope of one editor session: the "MultiPage" scope that the multi-page module
 * declares (its scoped MultiPageScopedRepository is shared by the editor and its page screens).
 * The scope id is the name itself, so only one editor session is open at a time; the editor
 * links it to its activity scope, which closes it with the activity.
 */
object EditorScopeFactory {

    private const val SCOPE_NAME = "MultiPage"

    fun createScope(componentCallbacks: ComponentCallbacks): Scope =
        componentCallbacks.getKoin().getOrCreateScope(SCOPE_NAME, named(SCOPE_NAME))
}
