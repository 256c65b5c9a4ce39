/*
 * Registers export dependencies with Koin: a new Experiment per request, built from a
 * caller-supplied path, and one shared collage renderer.
 */
package com.garviria.renrenex.di

import com.garviria.renrenex.collageview.capture.CollageDrawer
import com.garviria.renrenex.controller.exporter.CollageCaptureRenderer
import experiment.Experiment
import experiment.RemoteExperiment
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

internal val ExporterModule = module {

    // The single parameter is passed through to the experiment
    factory<Experiment> { (path: String) ->
        RemoteExperiment(androidContext(), get(), get(), path)
    }

    // Declared as single, so every CollageDrawer lookup returns this same renderer.
    single {
        CollageCaptureRenderer()
    } bind CollageDrawer::class
}
