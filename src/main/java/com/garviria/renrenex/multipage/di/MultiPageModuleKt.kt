/*
 * Sets up Koin wiring for the multi-page screen. A named scope holds one collage repository, a
 * view model built per page index, and interactors and thumbnail presenters made per request.
 * App-wide singletons supply the file util and the editor protocol. Scoped types resolve only
 * through a scope opened by createMultiPageScope.
 */
package com.garviria.renrenex.multipage.di

import android.content.ComponentCallbacks
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.multipage.EditorIntentProvider
import com.garviria.renrenex.multipage.ItemTouchHelperAdapter
import com.garviria.renrenex.multipage.MultiPageEditorActivity
import com.garviria.renrenex.multipage.domain.MultiPageInteractor
import com.garviria.renrenex.multipage.domain.MultiPageThumbnailPresenter
import com.garviria.renrenex.multipage.domain.MultiPageViewModel
import com.garviria.renrenex.multipage.repository.MultiPageCollageRepositoryImpl
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.renrenex.repository.MultiPageFileUtil
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Serves as both the scope id and the scope qualifier name.
 */
private const val scopeId = "MultiPage"

private val multiPageModule = module {
    scope(named(scopeId)) {
        scoped {
            MultiPageCollageRepositoryImpl(get(), get(), get(), get(), get())
        }.bind(MultiPageScopedRepository::class)

        // Koin destructures parameters by position, so callers must pass the page index first and
        // the adapter second.
        viewModel { (pageIndex: Int, itemTouchHelperAdapter: ItemTouchHelperAdapter) ->
            val interactor: MultiPageInteractor = get { parametersOf(pageIndex) }
            MultiPageViewModel(
                get<MultiPageScopedRepository>(),
                interactor,
                get { parametersOf(itemTouchHelperAdapter, interactor) },
                get()
            )
        }

        factory { (itemTouchHelperAdapter: ItemTouchHelperAdapter, interactor: MultiPageInteractor) ->
            MultiPageThumbnailPresenter(
                interactor,
                get(),
                itemTouchHelperAdapter,
                get()
            )
        }

        // The page index comes from the parameters passed by the caller
        factory {
            MultiPageInteractor(
                get(),
                get()
            )
        }
    }

    // Empty scopes declared for the editor activities
    scope<DrasaLorActivity> { }
    scope<MultiPageEditorActivity> { }

    // Created once for the whole Koin app, outside the named scope.
    single {
        MultiPageFileUtil(
            get(),
            get(),
            get()
        )
    }

    single<EditorProtocol> {
        EditorIntentProvider()
    }
}

fun getMultiPageModule(): Module = multiPageModule

/**
 * getOrCreateScope returns the open scope with this id if one exists, else creates it.
 */
fun createMultiPageScope(componentCallbacks: ComponentCallbacks): Scope {
    // The scope id is the fixed name itself, so only one such scope is open at a time: the page
    // screen joins the one its editor (EditorScopeFactory) opened, and shares its repository.
    return componentCallbacks.getKoin().getOrCreateScope(scopeId, named(scopeId))
}
