/*
 * Builds a fresh list of Koin modules on each call. An inline module of app-wide definitions comes
 * first, then the feature modules in a fixed order. Some feature entries are module values; others
 * come from functions called while the list is built. Each get() inside a definition is resolved
 * from all loaded modules, so definitions here can depend on ones from the listed features, and
 * the reverse.
 */
package com.garviria.renrenex.di

import app.dynamicmodule.DynamicModuleHelper
import com.garviria.renrenex.activities.roi.RoiTweakViewModel
import com.garviria.renrenex.analytics.analyticsModule
import com.garviria.renrenex.api.di.apiModule
import com.garviria.renrenex.cloud.di.cloudModule
import com.garviria.renrenex.cutout.CutoutModule
import com.garviria.renrenex.content.store.di.AssetApiRepositoryDefinition
import com.garviria.renrenex.editor.di.editorModule
import com.garviria.renrenex.content.store.di.CollageApiRepositoryDefinition
import com.garviria.renrenex.content.store.di.previewModule
import com.garviria.renrenex.content.store.di.stickerBundleModule
import com.garviria.renrenex.content.store.di.storeModule
import com.garviria.renrenex.content.store.repository.SuspendingConfigLoader
import com.garviria.renrenex.content.store.repository.SuspendingStatusFetcher
import com.garviria.renrenex.googlephotos.db.GooglePhotosDatabase
import com.garviria.renrenex.home.HomeModule
import com.garviria.renrenex.home.startpage.StartPageModule
import com.garviria.renrenex.collageview.di.captureModule
import com.garviria.renrenex.image.imageModule
import com.garviria.renrenex.imageanalyzer.getImageAnalyzerModule
import com.garviria.renrenex.model.DefaultSchedulerProvider
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.photoeffect.photoEffectModule
import com.garviria.renrenex.photoeffect.schedulerModule
import com.garviria.renrenex.photopicker.di.photoPickerModule as photoPickerScreenModule
import com.garviria.renrenex.purchase.purchaseModule
import com.garviria.renrenex.recipe.di.recipeModule
import com.garviria.renrenex.startfeed.startFeedModule
import com.garviria.renrenex.telveren.module as telveRenModule
import com.garviria.renrenex.translator.translatorModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import share.ShareRecorder
import com.garviria.renrenex.content.store.repository.InMemorySelectionRepository
import com.garviria.renrenex.content.store.repository.SelectionRepository
import collage.persistence.CollageDBHelper
import com.garviria.renrenex.multipage.di.getMultiPageModule
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.repository.CollageRepository
import com.garviria.renrenex.repository.CollageRepository2
import io.reactivex.schedulers.Schedulers
import org.koin.dsl.bind
import com.garviria.renrenex.translator.CollageJsonTranslator
import com.garviria.renrenex.translator.ICollageJsonTranslator
import jalvorio.JalvoRioEffectRepository
import com.garviria.renrenex.backgroundadjuster.di.backgroundAdjuster
import com.garviria.renrenex.editor.layoutpicker.getModule as layoutPickerModule
import androidx.lifecycle.LiveData
import app.scrap2.CollagePhotoScrapFactory
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.repo.PreDefinedGridRepo
import torvivex.GridOptionViewModel
import com.garviria.renrenex.pickers.slideshow.di.slideshowModule
import com.garviria.renrenex.editor.di.editorScreenModule
import com.garviria.renrenex.pickers.animation.animationPickerModule
import com.garviria.renrenex.zenrevan.di.modules as zenreVanModule
import hopter.hopterModule
import com.garviria.renrenex.cameraeffect.cameraEffectModule

/**
 * Every Koin module that KoinStarter loads at start-up. The bare definitions that something
 * resolves are gathered into one module here.
 */
object AppModules {

    /**
     * Each call creates new Module objects, so the list passed to Koin should come from one call.
     */
    fun modules(): List<Module> = listOf(
        module {
            SharedPreferencesDefinition()
            ShareMenuViewModelDefinition()
            SvgGridListDefinition()
            NetworkClientDefinitions()
            FontDefinitions()
            // The text picker's colour and background options.
            single(definition = TextStylesDefinition)
            CollageViewModelDefinition()
            // There is one database per Koin container. androidContext() needs the Android context
            // to have been registered when Koin started.
            single { GooglePhotosDatabase.getDatabase(androidContext()) }
            single { ShareRecorder(get()) }
            // The definition is registered under the SchedulerProvider type only, so it must be
            // requested by that interface, not by DefaultSchedulerProvider.
            single<SchedulerProvider> { DefaultSchedulerProvider() }
            // The saved collages: their database, files and thumbnails.
            single<ICollageJsonTranslator> { CollageJsonTranslator() }
            // Singles are built when first requested, and both get() calls resolve by the
            // constructor's parameter types at that point.
            single { CollageDBHelper(androidContext(), get(), get()) }
            // The content API's effect presets and template status, which the photo effects read.
            single<SuspendingConfigLoader>(definition = AssetApiRepositoryDefinition)
            // The definition is passed as a value instead of a lambda and is registered under the
            // interface type.
            single<SuspendingStatusFetcher>(definition = CollageApiRepositoryDefinition)
            single {
                // bind below registers this single instance under CollageRepository2 as well, so
                // both types receive the same object. ElroDor.newResourcerManager() is called
                // once, when the single is first built.
                CollageRepository(androidContext(), get(), get(), get(), get(), Schedulers.io(), ElroDor.newResourcerManager())
            } bind CollageRepository2::class
            // The stickers picked in the store, shared by its screens and the launcher.
            single<SelectionRepository> { InMemorySelectionRepository() }
            // The paper-tear effect of photo scraps (ImageScrapView), with its disk cache.
            single { JalvoRioEffectRepository(androidContext(), get()) }
            // Installs and loads the on-demand modules; the image labelling proxy asks it.
            single { DynamicModuleHelper(androidContext()) }
            // The image analysis screen's face-region tuning, for the image it opens with.
            viewModel { (imageUrl: String) -> RoiTweakViewModel(imageUrl, get()) }
            // The grid flow: the predefined grids, the scraps of the collage an option builds, and
            // the options for the photos the activity passes in.
            single { PreDefinedGridRepo() }
            // factory builds a new instance on each request instead of sharing one.
            factory { CollagePhotoScrapFactory(get()) }
            // The photo selection LiveData arrives as a parameter at the call site and is read by
            // position, so it must be passed first.
            viewModel { (photoSelection: LiveData<List<ImageInfo>>) -> GridOptionViewModel(get(), photoSelection) }
        },
        analyticsModule,
        BetaConfigModule.definitions,
        startFeedModule(),
        TrimVideoViewModelModule.definitions,
        imageModule(),
        ModelSettingsModule,
        AppServicesModule.definitions,
        apiModule,
        purchaseModule(),
        HomeModule.definitions,
        translatorModule,
        repoModule,
        photoPickerScreenModule,
        photoPickerModule,
        cloudModule,
        photoEffectModule,
        telveRenModule,
        storeModule,
        stickerBundleModule,
        previewModule,
        stickerRepositoryModule,
        StoreModule,
        ExporterModule,
        editorModule,
        captureModule,
        getImageAnalyzerModule(),
        getMultiPageModule(),
        recipeModule,
        searchModule,
        backgroundAdjuster,
        CutoutModule,
        StartPageModule,
        layoutPickerModule(),
        slideshowModule,
        editorScreenModule,
        schedulerModule,
        BackgroundSearchModule.definitions,
        animationPickerModule,
        zenreVanModule,
        hopterModule,
        cameraEffectModule,
    )
}
