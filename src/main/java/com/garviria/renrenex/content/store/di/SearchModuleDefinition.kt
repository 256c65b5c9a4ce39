/*
 * Registers the search view models and SearchTermRepository into whatever Koin scope the caller
 * passes to invoke. Each of the four view models resolves its repositories and event sender with
 * get() when it is created. All four depend on SearchTermRepository, which is scoped, so within
 * one scope instance they share a single repository. SearchViewModel also needs two Boolean
 * parameters from its caller.
 */
package com.garviria.renrenex.content.store.di

import com.garviria.renrenex.content.store.domain.search.BackgroundSearchViewModel
import com.garviria.renrenex.content.store.domain.search.SearchTermRepository
import com.garviria.renrenex.content.store.domain.search.SearchTermViewModel
import com.garviria.renrenex.content.store.domain.search.SearchViewModel
import com.garviria.renrenex.content.store.domain.search.StickerSearchViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeDSL

/**
 * Search definitions, all registered inside the enclosing Koin scope.
 */
object SearchModuleDefinition : (ScopeDSL) -> Unit {
    /**
     * Uses the given ScopeDSL as receiver, so viewModel and scoped attach their definitions to
     * that scope rather than to a top-level module.
     */
    private fun declareModule(scopeDsl: ScopeDSL) {
        scopeDsl.apply {
            /**
             * 貼圖 Search
             */
            viewModel<StickerSearchViewModel> {
                StickerSearchViewModel(
                    stickerSearchRepository = get(),
                    categoryRepository = get(),
                    stickerBundleRepository = get(),
                    phoneStatusRepository = get(),
                    userIapRepository = get(),
                    searchTermRepository = get(),
                    eventSender = get(),
                )
            }

            /**
             * 背景 Search
             */
            viewModel<BackgroundSearchViewModel> {
                BackgroundSearchViewModel(
                    stickerSearchRepository = get(),
                    categoryRepository = get(),
                    backgroundBundleRepository = get(),
                    phoneStatusRepository = get(),
                    userIapRepository = get(),
                    searchTermRepository = get(),
                    eventSender = get(),
                )
            }

            // Callers must pass two Booleans in this order: the first becomes allowSticker, the
            // second allowBackground. For example, parametersOf(true, false) yields a view model
            // that allows stickers but not backgrounds. Resolving it without both values fails.
            viewModel { (isTemplateStickersEnabled: Boolean, searchScope: Boolean) ->
                SearchViewModel(
                    stickerRepository = get(),
                    backgroundRepository = get(),
                    userIapRepository = get(),
                    searchTermRepository = get(),
                    eventSender = get(),
                    allowSticker = isTemplateStickersEnabled,
                    allowBackground = searchScope,
                )
            }

            /**
             * Search Term ViewModel
             */
            viewModel<SearchTermViewModel> {
                SearchTermViewModel(
                    searchTermRepository = get(),
                )
            }

            /**
             * Search Term Repository
             */
            scoped<SearchTermRepository> {
                // Declaring this after its consumers is harmless, since Koin evaluates get() only
                // when a view model is created, not at registration.
                SearchTermRepository(
                    preferences = get(),
                    phoneStatusRepository = get(),
                )
            }
        }
    }

    /**
     * Only forwards to declareModule, so the object can be passed wherever a ScopeDSL block is
     * expected.
     */
    override fun invoke(builder: ScopeDSL): Unit = declareModule(scopeDsl = builder)
}
