package com.garviria.renrenex.di

import com.garviria.renrenex.util.network.PicServerFontSource
import com.garviria.typeface.source.ContextFontSource
import com.garviria.typeface.source.DownloadedFontSource
import com.garviria.typeface.source.FontDownloader
import com.garviria.typeface.source.FontPurchaseManager
import com.garviria.typeface.source.FontRepository2
import com.garviria.typeface.source.FontRepositoryImpl
import com.garviria.typeface.source.FontSource
import com.garviria.typeface.source.FontTagSource
import com.garviria.typeface.source.PicServerFontTagSource
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import io.reactivex.Scheduler
import network.ApiClients
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.binds

/**
 * The fonts: the built-in list (FontListDefinition), the fonts downloaded into the BundleFont
 * folder and the server's fonts, each under its SchedulerNames qualifier; the downloader that
 * loads a font's typeface; the FontRepository that looks a font up across the three; the
 * server's font tags, the font manager (FontManager) and the font pairings.
 */
val FontDefinitions: Module.() -> Unit = {
    single<Scheduler>(SchedulerNames.fontScheduler, definition = SingleSchedulerDefinition)
    single<Scheduler>(SchedulerNames.ioScheduler, definition = IoSchedulerDefinition)
    single(SchedulerNames.builtinFontSource, definition = FontListDefinition)
    single<FontSource>(SchedulerNames.downloadedFontSource) {
        DownloadedFontSource(
            get<FileStore>().getScopeDirectory(StorageScope.BundleFont),
            get(SchedulerNames.ioScheduler)
        )
    }
    single<FontSource>(SchedulerNames.picServerFontSource) {
        PicServerFontSource(get(SchedulerNames.ioScheduler), get(ApiClients.contentRetrofit))
    }
    single {
        ContextFontSource(
            androidContext(),
            get(SchedulerNames.ioScheduler),
            get<FileStore>().getScopeDirectory(StorageScope.BundleFont),
            get()
        )
    } binds arrayOf(FontPurchaseManager::class, FontDownloader::class)
    single(definition = FontRepositoryDefinition)
    single<FontTagSource> {
        PicServerFontTagSource(
            get(ApiClients.contentRetrofit),
            "${get<FileStore>().getScopeDirectory(StorageScope.BundleFont).absolutePath}/font_tags.json",
            get()
        )
    }
    single(definition = FontManagerDefinition)
    // The editor's font lookup: the font manager's fonts, with the purchase state of ContextFontSource.
    single<FontRepository2> { FontRepositoryImpl(fontService = get(), fontPickerRepository = get()) }
    single(definition = FontPairingDefinition)
}
