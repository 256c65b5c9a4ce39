/*
 * Registers the cutout feature's dependencies with Koin: a view model built from parameters
 * supplied by the caller, two shared repositories, and processors, loaders and crop-option
 * providers that are created anew on each request.
 */
package com.garviria.renrenex.cutout

import com.garviria.renrenex.cutout.data.AWSCutoutRepository
import com.garviria.renrenex.cutout.data.CropOptionsProvider
import com.garviria.renrenex.cutout.data.CropOptionsRepository
import com.garviria.renrenex.cutout.data.CutoutModelLoader
import com.garviria.renrenex.cutout.data.CutoutService
import com.garviria.renrenex.cutout.data.CutoutShapeProvider
import com.garviria.renrenex.cutout.data.CutoutShapeRepositoryImpl
import com.garviria.renrenex.cutout.data.ShapePreloader
import com.garviria.renrenex.cutout.domain.CutoutViewModel
import com.garviria.renrenex.cutout.processor.CutoutProcessor
import com.garviria.renrenex.cutout.processor.RemoteCutoutProcessor
import com.garviria.renrenex.cutout.processor.SegmentationCutoutProcessor
import network.ApiClients.localProcessor
import network.ApiClients.pcApi
import network.ApiClients.remoteProcessor
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module
import cutout.params.InputParameters
import segmentation.Segmenter

val CutoutModule = module {
    // InputParameters must be passed in when the view model is resolved, and its hasAuto flag
    // selects which manipulations the view model gets.
    viewModel { (inputParameters: InputParameters) ->
        val manipulations = PhotoLibraryAction().getManipulations(inputParameters.hasAuto)
        CutoutViewModel(inputParameters, manipulations)
    }

    // One shared AWSCutoutRepository instance also answers requests for ShapePreloader.
    singleOf(::AWSCutoutRepository) bind ShapePreloader::class
    // Local and remote processors are told apart by their qualifiers
    factory<CutoutProcessor>(localProcessor) { SegmentationCutoutProcessor(androidContext(), Segmenter()) }
    // The second argument is the dependency registered under the pcApi qualifier, and the other
    // two are resolved by type.
    factory<CutoutProcessor>(remoteProcessor) {
        RemoteCutoutProcessor(
            get(),
            get(pcApi),
            get()
        )
    }
    // As a singleton, every CutoutShapeProvider consumer gets the same instance.
    singleOf(::CutoutShapeRepositoryImpl) bind CutoutShapeProvider::class
    // factoryOf builds a fresh CutoutModelLoader each time CutoutService is requested.
    factoryOf(::CutoutModelLoader) bind CutoutService::class
    factoryOf(::CropOptionsRepository) bind CropOptionsProvider::class
}
