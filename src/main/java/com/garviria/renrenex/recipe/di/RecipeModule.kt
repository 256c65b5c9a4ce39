/*
 * Registers the recipe dependencies with Koin. The cutout processor factory is bound to the
 * RecipeProcessorProvider object. Each view model gets the collage id its caller passes as
 * structPath.
 */
package com.garviria.renrenex.recipe.di

import collage.cutout.CutoutProcessorFactory
import recipe.execution.RecipeExecutionViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module with the recipe bindings.
 */
val recipeModule = module {

    factory<CutoutProcessorFactory> { RecipeProcessorProvider }

    // A collage id must be supplied as a parameter when this view model is requested, while its
    // other dependencies are resolved from the container.
    viewModel { (collageId: String) ->
        RecipeExecutionViewModel(
            structPath = collageId,
            gson = get(),
            collageJsonTranslator = get(),
            fileUtil = get(),
            imageFileHelper = get()
        )
    }
}
