package com.garviria.renrenex.di

import com.garviria.renrenex.util.network.PicServerFontSource
import com.garviria.typeface.source.ContextFontSource
import com.garviria.typeface.source.DownloadedFontSource
import com.garviria.typeface.source.FontDownloader
import com.garviria.typeface.source.FontSource
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import io.reactivex.Scheduler
import network.ApiClients
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

/**
 * The fonts: the built-in list (FontListDefinition), the fonts downloaded into the BundleFont
 * folder and the server's fonts, each under its SchedulerNames qualifier; the downloader that
 * loads a font's typeface; and the FontRepository that looks a font up across the three.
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
    single<FontDownloader> {
        ContextFontSource(
            androidContext(),
            get(SchedulerNames.ioScheduler),
            get<FileStore>().getScopeDirectory(StorageScope.BundleFont),
            get()
        )
    }
    single(definition = FontRepositoryDefinition)
}
