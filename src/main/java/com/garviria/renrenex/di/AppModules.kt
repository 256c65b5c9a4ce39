package com.garviria.renrenex.di

import com.garviria.renrenex.analytics.analyticsModule
import com.garviria.renrenex.api.di.apiModule
import com.garviria.renrenex.googlephotos.db.GooglePhotosDatabase
import com.garviria.renrenex.home.HomeModule
import com.garviria.renrenex.image.imageModule
import com.garviria.renrenex.photopicker.di.photoPickerModule as photoPickerScreenModule
import com.garviria.renrenex.purchase.purchaseModule
import com.garviria.renrenex.startfeed.startFeedModule
import com.garviria.renrenex.translator.translatorModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import share.ShareRecorder
import collage.persistence.CollageDBHelper
import com.garviria.renrenex.repository.MultiPageFileUtil
import com.garviria.renrenex.translator.CollageJsonTranslator
import com.garviria.renrenex.translator.ICollageJsonTranslator

/**
 * Every Koin module that KoinStarter loads at start-up. The bare definitions that something
 * resolves are gathered into one module here.
 */
object AppModules {

    fun modules(): List<Module> = listOf(
        module {
            SharedPreferencesDefinition()
            SvgGridListDefinition()
            NetworkClientDefinitions()
            FontDefinitions()
            single { GooglePhotosDatabase.getDatabase(androidContext()) }
            single { ShareRecorder(get()) }
            // The saved collages: their database, files and thumbnails.
            single<ICollageJsonTranslator> { CollageJsonTranslator() }
            single { CollageDBHelper(androidContext(), get(), get()) }
            single { MultiPageFileUtil(get(), get(), get()) }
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
    )
}
