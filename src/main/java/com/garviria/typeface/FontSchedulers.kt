/*
 * Koin module that wires the font subsystem as singletons: two schedulers, three qualified
 * FontSource bindings, repositories, a tag source and a pairing provider. FontManager and
 * FontRepository both resolve the same built-in, remote and downloaded sources by qualifier, so
 * they share those instances. The downloaded source, the tag cache file and ContextFontSource are
 * all rooted in FileStore's BundleFont scope directory.
 */
package com.garviria.typeface

import com.garviria.typeface.source.BundleProvider
import com.garviria.typeface.source.CategoryProvider
import com.garviria.typeface.source.ContextFontSource
import com.garviria.typeface.source.DownloadedFontSource
import com.garviria.typeface.source.EmptyCategoryProvider
import com.garviria.typeface.source.EmptyFontSource
import com.garviria.typeface.source.FontDownloader
import com.garviria.typeface.source.FontPurchaseManager
import com.garviria.typeface.source.FontRepository
import com.garviria.typeface.source.FontRepository2
import com.garviria.typeface.source.FontRepositoryImpl
import com.garviria.typeface.source.FontSource
import com.garviria.typeface.source.FontManager
import com.garviria.typeface.source.FontTagSource
import com.garviria.typeface.source.PicServerFontTagSource
import com.garviria.typeface.source.IFontPairingImpl
import com.garviria.typeface.source.ResourceFontSource
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import io.reactivex.Scheduler
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

import org.koin.dsl.binds
import org.koin.dsl.module
import network.ApiClients.contentRetrofit

/**
 * Qualifier objects are passed to both single() and get(), so a lookup matches only a definition
 * registered under the same qualifier name.
 */
internal val fontIoSchedulerQualifier = named("fontIoScheduler")
internal val fontSchedulerQualifier = named("fontScheduler")
internal val builtinFontSourceQualifier = named("BuiltlinFontSource")
internal val downloadedFontSourceQualifier = named("DownloadedFontSource")
internal val picServerFontSourceQualifier = named("PicServerFontSource")

internal val module: Module = module {

    // The cast registers the definition under FontRepository2, so callers must request that type
    // rather than FontRepositoryImpl.
    single {
        FontRepositoryImpl(
            fontService = get(),
            fontPickerRepository = get()
        ) as FontRepository2
    }

    single {
        FontManager(
            builtInSource = get(builtinFontSourceQualifier),
            remoteSource = get(picServerFontSourceQualifier),
            downloadedFontSource = get(downloadedFontSourceQualifier),
            fontTagSource = get(),
            workScheduler = get(fontIoSchedulerQualifier)
        )
    }

    // The unqualified get() is resolved from the constructor's parameter type, and the cast
    // exposes the instance only as BundleProvider.
    single {
        IFontPairingImpl(
            get(),
            androidContext().resources,
            R.raw.font_pairing_json,
            workerScheduler = get(fontIoSchedulerQualifier)
        ) as BundleProvider
    }

    // A single-threaded scheduler runs its tasks one after another; only ResourceFontSource
    // receives it, as singleScheduler.
    single(fontSchedulerQualifier) { SingleScheduler() as Scheduler }

    // The shared IO pool is injected as the worker scheduler into the sources, FontManager,
    // FontRepository and the pairing provider.
    single(fontIoSchedulerQualifier) { Schedulers.io() }

    single(builtinFontSourceQualifier) {
        ResourceFontSource(
            androidContext().resources,
            R.raw.package_json_file,
            workerScheduler = get(fontIoSchedulerQualifier),
            singleScheduler = get(fontSchedulerQualifier),
            logger = get()
        ) as FontSource
    }

    // FontManager and FontRepository both receive this same empty instance as remoteSource.
    single(picServerFontSourceQualifier) { EmptyFontSource() as FontSource }

    // Downloaded fonts are read from the BundleFont scope directory that ContextFontSource also
    // uses as its download root.
    single(downloadedFontSourceQualifier) {
        DownloadedFontSource(
            get<FileStore>().getScopeDirectory(StorageScope.BundleFont),
            get(fontIoSchedulerQualifier)
        ) as FontSource
    }

    single<CategoryProvider> { EmptyCategoryProvider() }

    single {
        FontRepository(
            builtInSource = get(builtinFontSourceQualifier),
            remoteSource = get(picServerFontSourceQualifier),
            downloadedFontSource = get(downloadedFontSourceQualifier),
            fontService = get(),
            workScheduler = get(fontIoSchedulerQualifier)

        )
    }

    // The tag cache path is the BundleFont directory's absolute path plus font_tags.json.
    single<FontTagSource> {
        PicServerFontTagSource(
            get(contentRetrofit),
            "${get<FileStore>().getScopeDirectory(StorageScope.BundleFont).absolutePath}/font_tags.json",
            get()
        )
    }

    // binds adds FontPurchaseManager and FontDownloader as extra types for this one instance, so
    // both interfaces resolve to the same object.
    single {
        val fontDownloadRootDir = get<FileStore>().getScopeDirectory(StorageScope.BundleFont)
        ContextFontSource(
            androidContext(),
            fontIoScheduler = get(fontIoSchedulerQualifier),
            fontDownloadRootDir = fontDownloadRootDir,
            networkState = get()
        )
    } binds arrayOf(FontPurchaseManager::class, FontDownloader::class)
}
