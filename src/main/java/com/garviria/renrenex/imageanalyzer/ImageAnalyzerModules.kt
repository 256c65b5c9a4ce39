/*
 * Declares the Koin bindings for image analysis: blur detection, the ROI photo database and its
 * store, cutout helpers, local image storage, and the ImageAnalyzer that combines them. Bindings
 * resolve only when requested, so ImageAnalyzer can name the labeling proxy before it is declared.
 * Singles are built once per container, and factories are built again on every lookup.
 */
package com.garviria.renrenex.imageanalyzer

import app.data.roi.ImageAnalysisStore
import app.data.roi.RoiRecordStore
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.imageanalyzer.database.RoiPhotoDatabase
import aa.LocalImageStore
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import network.ApiClients

private val module =
    module {
        factory<BlurAlgorithm> {
            DefaultBlurAlgorithm(
                context = androidContext(),
                blurImageDetector = get(),
            )
        }

        factory {
            BlurImageDetector(
                context = get(),
            )
        }

        // A single database instance, and the ImageAnalysisStore below takes its DAO from it
        // rather than opening another one.
        single { RoiPhotoDatabase.getDatabase(androidContext()) }
        single<ImageAnalysisStore> {
            RoiRecordStore(
                faceListItemsDao = get<RoiPhotoDatabase>().photoDao(),
            )
        }

        // The local and remote processors are looked up by their named qualifiers.
        single<AutoCutHelper> {
            AutoCutHelper(
                localCutoutRepo = get(),
                localCutoutProcessor = get(ApiClients.localProcessor),
                remoteCutoutProcessor = get(ApiClients.remoteProcessor),
                imageIoHelper = get(),
            )
        }

        single<LocalImageStore> {
            LocalImageStore(
                context = androidContext(),
                imageFileHelper = get(),
                repository = get(),
                resourcerManager = ElroDor.newResourcerManager(),
            )
        }

        single<ImageAnalyzer> {
            // FaceRoiHelper is built inline rather than registered, so it belongs only to this
            // ImageAnalyzer.
            ImageAnalyzerImpl(
                faceRoiHelper =
                    FaceRoiHelper(
                        context = androidContext(),
                        repository = get(),
                        blurImageDetector = get(),
                    ),
                autoCutHelper = get(),
                localImageStore = get(),
                imageLabelDetector = get(ApiClients.imageLabelingProxy),
            )
        }

        // Registered under the proxy qualifier that ImageAnalyzer asks for. Once the dynamic
        // module is installed, the proxy fetches the real detector from Koin under a different
        // qualifier.
        single<ImageLabelDetector>(ApiClients.imageLabelingProxy) {
            ImageLabelHelperProxy(dynamicModuleHelper = get())
        }
    }

fun getImageAnalyzerModule() = module
