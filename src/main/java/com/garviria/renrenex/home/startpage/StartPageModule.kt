/*
 * Registers the start page's Koin bindings: a view model built per category id with three injected
 * dependencies, and the repository implementation bound to its interface.
 */
package com.garviria.renrenex.home.startpage

import com.garviria.renrenex.home.startpage.repo.StartPageRepositoryImpl
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.bind
import org.koin.dsl.module
import startpage.StartPageRepository

val StartPageModule = module {
    // The category id is the caller's parameter (StartPageFragment: parametersOf(categoryId)).
    viewModel { (categoryId: String) -> StartPageViewModel(categoryId, get(), get(), get()) }
    // factoryOf hands out a fresh StartPageRepositoryImpl on each request, so each instance
    // reloads its assets.
    factoryOf(::StartPageRepositoryImpl) bind StartPageRepository::class
}
