/*
 * Wires the photo effect editor into Koin. Building a PhotoEffectController takes a bitmap, an
 * optional effect list and an ImageEditor. From the bitmap it builds a renderer, a state manager
 * over that renderer, and a crop option store sized to the bitmap. The filter and overlay
 * repositories are singletons, so every editor shares them and their JSON cache files. A second
 * module binds the main-thread scheduler under a named qualifier.
 */
package com.garviria.renrenex.photoeffect

import android.graphics.Bitmap
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.content.store.repository.SuspendingConfigLoader
import com.garviria.renrenex.content.store.repository.SuspendingStatusFetcher
import com.garviria.renrenex.photoeffect.data.FilterRepository
import com.garviria.renrenex.photoeffect.data.OverlayRepository
import com.garviria.renrenex.photoeffect.domain.PhotoEffectController
import com.garviria.renrenex.photoeffect.effect.CropOptionLoader
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.misaro.domain.AlroViaInteractor
import com.garviria.renrenex.misaro.domain.AlroViaInteractorImpl
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.google.gson.Gson
import connectivity.NetworkState
import crop.CropOptionsStore
import crop.EffectRenderer
import crop.ImageEditor
import crop.OptionsSource
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.effect.preset.EffectRepository
import app.effect.preset.EffectStateManager
import app.effect.preset.EffectStore
import app.effect.preset.FilterPresetSource
import app.effect.preset.FilterPresets
import app.effect.preset.OverlayPresetSource
import app.effect.preset.OverlayPresets
import app.misaro.MisaRoRepository

/**
 * Koin definitions of the photo effect editor.
 */
val photoEffectModule = module {

    // Needs two Int parameters, width then height. It forwards them to the OptionsSource factory,
    // so each call gets a new loader sized to that image.
    factory<CropOptionsStore> { (width: Int, height: Int) ->
        CropOptionsStore(
            source = get<OptionsSource> { parametersOf(width, height) }
        )
    }

    // Can only be resolved when the two Int parameters are passed.
    factory<OptionsSource> { (width: Int, height: Int) ->
        CropOptionLoader(
            context = androidContext(),
            imageWidth = width,
            imageHeight = height
        )
    }

    // A new instance is made on each injection, over two shared repositories.
    factory<AlroViaInteractor> {
        AlroViaInteractorImpl(
            get<MisaRoRepository>(),
            get<PurchaseRepository>()
        )
    }

    single<FilterPresetSource> { FilterPresets() }
    // The cache file name is added to the BundleFilter scope directory's absolute path, so one
    // JSON file serves the whole app.
    single<EffectRepository> {
        val fileStore = get<FileStore>()
        val bundleFilterDir = fileStore.getScopeDirectory(StorageScope.BundleFilter)

        FilterRepository(
            localDataSource = get<FilterPresetSource>(),
            remoteDataSource = get<SuspendingConfigLoader>(),
            phoneStatusRepository = get<NetworkState>(),
            diskCacheFilePath = "${bundleFilterDir.absolutePath}/filter_effect_list.json",
            gson = get<Gson>()
        )
    }
    single<OverlayPresetSource> { OverlayPresets() }
    // Follows the filter repository's pattern, but with the BundleOverlay directory and a
    // SuspendingStatusFetcher.
    single<EffectStore> {
        val dir = get<FileStore>().getScopeDirectory(StorageScope.BundleOverlay)

        OverlayRepository(
            presetSource = get<OverlayPresetSource>(),
            configLoader = get<SuspendingStatusFetcher>(),
            networkState = get<NetworkState>(),
            overlayEffectFilePath = "${dir.absolutePath}/overlay_effect_list.json",
            gson = get<Gson>()
        )
    }
    // The parameter named bitmap is an EffectRenderer. Each renderer gets its own state manager,
    // but the effect repositories are shared.
    factory<EffectStateManager> { (bitmap: EffectRenderer) ->
        EffectStateManager(
            thumbnailGenerator = bitmap,
            filterEffectRepository = get<EffectRepository>(),
            overlayRepository = get<EffectStore>()
        )
    }
    // Each bitmap gets a new processor that holds that bitmap.
    factory<EffectRenderer> { (bitmap: Bitmap) ->
        BitmapFilterProcessor(
            sourceBitmap = bitmap,
            context = androidContext()
        )
    }

    factory<PhotoEffectController> { (
        bitmap: Bitmap,
        resourceIds: List<ImageEffect>?,
        imageEditor: ImageEditor
    ) ->

        val effectRenderer = get<EffectRenderer> { parametersOf(bitmap) }
        // The renderer has to be resolved first because the state manager takes it as its
        // parameter.
        val effectStateManager = get<EffectStateManager> { parametersOf(effectRenderer) }
        // A 1080×1920 bitmap, for example, gives a crop loader with imageWidth 1080 and
        // imageHeight 1920.
        val cropOptionStore = get<CropOptionsStore> { parametersOf(bitmap.width, bitmap.height) }

        PhotoEffectController(
            initialFendaVio = resourceIds,
            image = imageEditor,
            photoEffectScopedRepository = effectStateManager,
            phoneStatusRepository = get<NetworkState>(),
            defaultTitleRes = EffectResIds.DEFAULT,
            eventSender = get<AnalyticsEvents>(),
            cropOptionRepo = cropOptionStore
        )
    }
}
/**
 * Code that injects this Scheduler must use the same qualifier, or Koin will look up some other
 * Scheduler binding.
 */
val uiSchedulerQualifier = named("photo_effect_uiScheduler")

val schedulerModule = module {
    // A single definition, so every injection gets the same main-thread scheduler.
    single<Scheduler>(uiSchedulerQualifier) { AndroidSchedulers.mainThread() }
}
