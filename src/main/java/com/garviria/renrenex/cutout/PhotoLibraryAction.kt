/*
 * Builds the ordered list of ten cutout widget binders, each created fresh on every call from
 * dependencies that ServiceLocator resolves on first use and that are then reused for the life of
 * this object. One call to getManipulations touches all eight lazy properties, so the first call
 * does every lookup. ShapePreloader plays two roles: binders receive it, and getManipulations
 * reads its isCacheReady flag to gate the auto cutout binder. Callers get a new list and new
 * binder instances on every call, so no binder state carries over between calls.
 */
package com.garviria.renrenex.cutout

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.cutout.data.CropOptionsProvider
import com.garviria.renrenex.cutout.data.CutoutService
import com.garviria.renrenex.cutout.data.CutoutShapeProvider
import com.garviria.renrenex.cutout.data.ShapePreloader
import com.garviria.renrenex.cutout.domain.CutoutWidget
import com.garviria.renrenex.cutout.domain.manipulation.AutoManipulationPresenter
import com.garviria.renrenex.cutout.domain.manipulation.CloseBinder
import com.garviria.renrenex.cutout.domain.manipulation.CutoutAnalyticsBinder
import com.garviria.renrenex.cutout.domain.manipulation.CutoutManipulation
import com.garviria.renrenex.cutout.domain.manipulation.CutoutWidgetBinder
import com.garviria.renrenex.cutout.domain.manipulation.FreeformBinder
import com.garviria.renrenex.cutout.domain.manipulation.CropManipulation
import com.garviria.renrenex.cutout.domain.manipulation.ResetBinder
import com.garviria.renrenex.cutout.domain.manipulation.EraseAddManipulation
import com.garviria.renrenex.cutout.domain.manipulation.ShapeManipulation
import com.garviria.renrenex.cutout.domain.manipulation.WidgetBinder
import com.garviria.renrenex.cutout.processor.CutoutProcessor
import com.garviria.util.ServiceLocator
import connectivity.NetworkState
import network.ApiClients.localProcessor
import network.ApiClients.remoteProcessor

class PhotoLibraryAction {

    /**
     * Looked up by the localProcessor qualifier so that it can be a different CutoutProcessor from
     * the remoteProcessor one below; both go to AutoManipulationPresenter.
     */
    private val primaryProcessor: CutoutProcessor by lazy {
        ServiceLocator.getQualified(
            CutoutProcessor::class.java, localProcessor
        )
    }

    private val secondaryProcessor: CutoutProcessor by lazy {
        ServiceLocator.getQualified(CutoutProcessor::class.java, remoteProcessor)
    }
    /**
     * Shared by AutoManipulationPresenter and FreeformBinder, and read directly in
     * getManipulations for isCacheReady.
     */
    private val settings: ShapePreloader by lazy {
        ServiceLocator.get(ShapePreloader::class.java)
    }

    /**
     * Passed to seven of the ten binders; EraseAddManipulation, CutoutManipulation and ResetBinder
     * do not receive it.
     */
    private val analytics: AnalyticsEvents by lazy {
        ServiceLocator.get(AnalyticsEvents::class.java)
    }

    private val store: CutoutShapeProvider by lazy {
        ServiceLocator.get(CutoutShapeProvider::class.java)
    }

    private val localSource: CutoutService by lazy {
        ServiceLocator.get(CutoutService::class.java)
    }

    private val config: NetworkState by lazy {
        ServiceLocator.get<NetworkState>(NetworkState::class.java)
    }

    private val networkSource: CropOptionsProvider by lazy {
        ServiceLocator.get(CropOptionsProvider::class.java)
    }

    private fun createTransformManipulation(): WidgetBinder<CutoutWidget> {
        return AutoManipulationPresenter(
            settings, primaryProcessor,
            secondaryProcessor, analytics, config
        )
    }


    private fun createResetManipulation(): WidgetBinder<CutoutWidget> {
        return EraseAddManipulation()
    }

    private fun createRotateManipulation(): WidgetBinder<CutoutWidget> {
        return CutoutWidgetBinder(analytics)
    }

    private fun createMaskManipulation(): WidgetBinder<CutoutWidget> {
        return CropManipulation(
            networkSource,
            analytics
        )
    }

    private fun createScaleManipulation(): WidgetBinder<CutoutWidget> {
        return CutoutAnalyticsBinder(analytics)
    }

    /**
     * Takes the flag as given; getManipulations has already combined it with the cache state.
     */
    private fun createAutoCutoutManipulation(hasAuto: Boolean): WidgetBinder<CutoutWidget> {
        return CutoutManipulation(hasAuto, localSource)
    }

    private fun createNoOpManipulation(): WidgetBinder<CutoutWidget> {
        return ResetBinder()
    }

    private fun createShapeManipulation(): WidgetBinder<CutoutWidget> {
        return CloseBinder(analytics)
    }

    private fun createCropManipulation(): WidgetBinder<CutoutWidget> {
        return FreeformBinder(analytics, settings)
    }

    private fun createSaveManipulation(): WidgetBinder<CutoutWidget> {
        return ShapeManipulation(store, analytics)
    }

    /**
     * The order of this list is the order callers receive the binders, so moving an entry changes
     * their position.
     */
    fun getManipulations(hasAuto: Boolean): List<WidgetBinder<CutoutWidget>> {

        return listOf(
            createAutoCutoutManipulation(hasAuto && settings.isCacheReady),
            createTransformManipulation(),
            createCropManipulation(),
            createMaskManipulation(),
            createShapeManipulation(),
            createRotateManipulation(),
            createScaleManipulation(),
            createNoOpManipulation(),
            createResetManipulation(),
            createSaveManipulation())
    }
}
