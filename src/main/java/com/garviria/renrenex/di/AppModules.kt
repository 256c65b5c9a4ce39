package com.garviria.renrenex.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Every Koin module that KoinStarter loads at start-up. The bare definitions that something
 * resolves are gathered into one module here; the font definitions are left out, because the
 * typeface module already binds the same types under the same names.
 */
object AppModules {

    fun modules(): List<Module> = listOf(
        AppServicesModule.definitions,
        BackgroundSearchModule.definitions,
        BetaConfigModule.definitions,
        DefaultViewModelCreator.definitions,
        SimpleViewModelModule.definitions,
        ExporterModule,
        ModelSettingsModule,
        StoreModule,
        stickerRepositoryModule,
        searchModule,
        repoModule,
        photoPickerModule,
        module {
            CollageViewModelDefinition()
            ShareMenuViewModelDefinition()
            SharedPreferencesDefinition()
            SvgGridListDefinition()
            factory(definition = TextStylesDefinition)
        },
        com.garviria.renrenex.analytics.analyticsModule,
        com.garviria.renrenex.api.di.apiModule,
        com.garviria.renrenex.auth.auth,
        com.garviria.renrenex.backgroundadjuster.di.backgroundAdjuster,
        com.garviria.renrenex.cloud.di.cloudModule,
        com.garviria.renrenex.collageview.di.captureModule,
        com.garviria.renrenex.content.store.di.stickerBundleModule,
        com.garviria.renrenex.content.store.di.previewModule,
        com.garviria.renrenex.content.store.di.storeModule,
        module(moduleDeclaration = com.garviria.renrenex.content.store.di.StoreModuleSetup),
        com.garviria.renrenex.cutout.CutoutModule,
        com.garviria.renrenex.editor.layoutpicker.getModule(),
        com.garviria.renrenex.home.startpage.StartPageModule,
        com.garviria.renrenex.image.imageModule(),
        com.garviria.renrenex.imageanalyzer.getImageAnalyzerModule(),
        com.garviria.renrenex.multipage.di.getMultiPageModule(),
        com.garviria.renrenex.photoeffect.photoEffectModule,
        com.garviria.renrenex.photoeffect.schedulerModule,
        com.garviria.renrenex.photopicker.di.photoPickerModule,
        com.garviria.renrenex.pickers.animation.animationPickerModule,
        com.garviria.renrenex.pickers.slideshow.di.slideshowModule,
        com.garviria.renrenex.purchase.purchaseModule(),
        com.garviria.renrenex.recipe.di.recipeModule,
        com.garviria.renrenex.telveren.module,
        com.garviria.renrenex.translator.translatorModule,
        com.garviria.renrenex.zenrevan.di.modules,
        com.garviria.typeface.module,
    )
}
