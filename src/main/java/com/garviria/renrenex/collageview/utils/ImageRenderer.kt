/*
 * Turns image urls and view geometry into reactive streams of loaded image data through
 * ResourcerManager extension functions, picking load and save strategies per RenderMode.
 * loadScaled derives a display size from the position scale, view scale and image size, then hands
 * the url and size streams to buildObservable. buildObservable chooses a pipeline for each mode,
 * then drops DataHolder.unit placeholders and applies applySchedulers to the result. loadImage and
 * loadBitmap make the same mode choices for a single url and size, and loadLoadingScrap loads a
 * bundled asset as bytes. The Default branches never set the 5000 timeout.
 */
package com.garviria.renrenex.collageview.utils

import android.graphics.Bitmap

import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.SaveStrategy
import com.garviria.renrenex.image.elrodor.util.limitSizeToMemory
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.applySchedulers
import com.garviria.util.rxutil.mapNotNull
import com.garviria.util.rxutil.toOpt

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.Observables

import com.jakewharton.rxrelay2.BehaviorRelay

import java.util.concurrent.TimeUnit

/**
 * Holds no instance state; its behavior lives in the companion's ResourcerManager extensions.
 */
internal class ImageRenderer {

    internal companion object {

        /**
         * @see buildObservable
         */
        fun ResourcerManager.loadScaled(
            urlObservable: Observable<String>,
            scaleObservable: Observable<Float>,
            positionObservable: BehaviorRelay<CBPositioning>,
            sizeObservable: Observable<CBSizeF>,
            renderMode: RenderMode
        ): Observable<DataHolder<*>> {
            // Recomputes the size whenever the position, image size or view scale changes;
            // combineLatest emits only after all three have emitted.
            val displaySizeObservable = Observable.combineLatest(
                positionObservable,
                sizeObservable,
                scaleObservable,
                Function3 { position: CBPositioning, imageSize: CBSizeF, viewScale: Float ->
                    val scale = position.scale * viewScale
                    // The combined scale is the product of the two scales, e.g. a position scale
                    // of 0.5 times a view scale of 1.5 gives 0.75. A zero product yields an empty
                    // Opt, which mapNotNull drops, so no zero-sized load is requested.
                    if (scale == 0f) {
                        Opt.empty()
                    } else {
                        // toInt truncates toward zero: an 800 by 600 image at scale 0.75 gives 600
                        // by 450, and a width of 333.9 becomes 333.
                        val displayWidth = (imageSize.width * scale).toInt()
                        val displayHeight = (imageSize.height * scale).toInt()
                        DisplaySize(
                            displayWidth, displayHeight
                        ).toOpt()
                    }
                })
                .mapNotNull { it.valueOrNull }
                .map { it.limitSizeToMemory() }
                .distinctUntilChanged()

            // Sizes arrive after limitSizeToMemory, and distinctUntilChanged drops one equal to
            // the previous, so repeated events with an unchanged size start no new load.
            return buildObservable(urlObservable, displaySizeObservable, renderMode)
        }

        /**
         * Loads an image according to [renderMode].
         *
         * @see [RenderMode]
         */
        fun ResourcerManager.loadImage(
            url: String,
            displaySize: DisplaySize,
            renderMode: RenderMode
        ): Observable<DataHolder<*>> {
            // Export and Preview take the same path here, LoadBackupWhenFailed with the 5000
            // timeout, and a load error reaches the subscriber unchanged.
            return when (renderMode) {
                RenderMode.Export -> this.withStrategies(loadStrategy = LoadStrategy.LoadBackupWhenFailed)
                    .withTimeout(5000)
                    .load(url, displaySize)
                    .toObservable()

                RenderMode.Preview -> this.withStrategies(loadStrategy = LoadStrategy.LoadBackupWhenFailed)
                    .withTimeout(5000)
                    .load(url, displaySize)
                    .toObservable()

                // Emits the backup load's output first and then the NoBackup load's output, with
                // SaveBackup on the second load and no timeout on either.
                RenderMode.Default -> {
                    // A failed backup load emits the unit placeholder instead of an error.
                    val backupSource = this.withStrategies(
                        loadStrategy = LoadStrategy.BackupOnly
                    )
                        .load(url, displaySize)
                        .toObservable()
                        .onErrorReturnItem(DataHolder.unit)

                    // concat subscribes to the second load only after the backup source completes,
                    // which is why the backup's error becomes an item. The second load's error is
                    // not caught, and nothing here filters out DataHolder.unit.
                    Observable.concat(
                        listOf(
                            backupSource,

                            this.withStrategies(
                                saveStrategy = SaveStrategy.SaveBackup,
                                loadStrategy = LoadStrategy.NoBackup
                            )
                                .load(url, displaySize)
                                .toObservable()
                        )
                    )
                }
            }
        }

        /**
         * Loads a bitmap according to [renderMode].
         *
         * @see [RenderMode]
         */
        fun ResourcerManager.loadBitmap(
            url: String,
            displaySize: DisplaySize,
            renderMode: RenderMode
        ): Single<Opt<Bitmap>> {
            // Export and Preview match loadImage's timed LoadBackupWhenFailed path, with the
            // result shaped by singleBitmapResult.
            return when (renderMode) {
                RenderMode.Export -> this.withStrategies(loadStrategy = LoadStrategy.LoadBackupWhenFailed)
                    .withTimeout(5000)
                    .load(url, displaySize)
                    .singleBitmapResult()

                RenderMode.Preview -> this.withStrategies(loadStrategy = LoadStrategy.LoadBackupWhenFailed)
                    .withTimeout(5000)
                    .load(url, displaySize)
                    .singleBitmapResult()

                // Default makes a single load that pairs SaveBackup with LoadBackupWhenFailed,
                // rather than concatenating two loads, and sets no timeout.
                RenderMode.Default -> this.withStrategies(
                    saveStrategy = SaveStrategy.SaveBackup,
                    loadStrategy = LoadStrategy.LoadBackupWhenFailed
                )
                    .load(url, displaySize)
                    .singleBitmapResult()
            }
        }

        /**
         * Loads the animated loading scrap at the given size.
         */
        fun ResourcerManager.loadLoadingScrap(
            size: CBSizeF
        ): Maybe<ByteHolder> {
            // The size floats are truncated to ints. The Maybe holds the first ByteHolder the load
            // emits and completes empty if it emits none.
            return this.load(
                "assets://anim_loading_scrap.gif",
                DisplaySize(size.width.toInt(), size.height.toInt())
            )
                .toObservable()
                .filter { it is ByteHolder }
                .map { it as ByteHolder }
                .firstElement()
        }

        /**
         * Build an observable to load image according to the params.
         *
         * @see [RenderMode]
         */
        private fun ResourcerManager.buildObservable(
            urlObservable: Observable<String>,
            displaySizeObservable: Observable<DisplaySize>,
            renderMode: RenderMode
        ): Observable<DataHolder<*>> {
            return when (renderMode) {

                /**
                 * Loads with a 5 second timeout, falling back to the backup when loading fails.
                 */
                RenderMode.Export -> {
                    // switchMap drops the in-flight load when a new url and size pair arrives, so
                    // only the latest pair's result is delivered. Load errors are not caught and
                    // end the stream.
                    Observables.combineLatest(urlObservable, displaySizeObservable)
                        .switchMap { (url, displaySize) ->
                            withStrategies(
                                loadStrategy = LoadStrategy.LoadBackupWhenFailed
                            )
                                .withTimeout(5000)
                                .load(url, displaySize)
                                .toObservable()
                        }

                    /**
                     * For collage preview, loads only the first url and size,
                     * falling back to the backup when loading fails.
                     */
                }
                RenderMode.Preview -> {
                    // Uses only the first pair and sets no timeout. A failed load becomes
                    // DataHolder.unit, which the final filter removes, so a failure completes the
                    // stream with no item.
                    Observables.combineLatest(urlObservable, displaySizeObservable)
                        .take(1)
                        .flatMap { (url, displaySize) ->
                            withStrategies(
                                loadStrategy = LoadStrategy.LoadBackupWhenFailed
                            )
                                .load(url, displaySize)
                                .toObservable()
                                // On error, emit the unit placeholder instead.
                                .onErrorReturnItem(DataHolder.unit)
                        }

                    /**
                     * The common case: show the backup image first, then replace it
                     * when the best resource is available.
                     * (No timeout)
                     */
                }
                RenderMode.Default -> {
                    // throttleLast passes at most the latest size per 1000 ms window, and
                    // startWith puts LARGE ahead of it, so a pair can be emitted as soon as a url
                    // arrives. The first pair uses LARGE unless a throttled size has arrived
                    // before any url.
                    val sizedUrlSource = displaySizeObservable
                        .throttleLast(1000, TimeUnit.MILLISECONDS)
                        .startWith(DisplaySize.LARGE) // Start with a large size for the backup load
                        .let { Observables.combineLatest(urlObservable, it) }

                    // A failed backup load emits the unit placeholder, so this stream still completes.
                    val backupSource = sizedUrlSource
                        .take(1) // Only the first url and size are used for the backup load
                        .flatMap { (url, displaySize) ->
                            withStrategies(
                                loadStrategy = LoadStrategy.BackupOnly
                            )
                                .load(url, displaySize)
                                .toObservable()
                                .onErrorReturnItem(DataHolder.unit)
                        }

                    // concat subscribes to sizedUrlSource a second time, only after backupSource
                    // completes, so the main loads also begin from LARGE. Turning inner errors
                    // into empty streams keeps switchMap open for later pairs.
                    Observable.concat(
                        backupSource,
                        sizedUrlSource
                            .switchMap { (url, displaySize) ->
                                withStrategies(
                                    saveStrategy = SaveStrategy.SaveBackup,
                                    loadStrategy = LoadStrategy.NoBackup
                                )
                                    .load(url, displaySize)
                                    .toObservable()
                                    .onErrorResumeNext { _: Throwable ->
                                        // A failed load emits nothing instead of an error.
                                        Observable.empty()
                                    }
                            }
                    )

                }
            }
                // Drop the unit placeholder emitted for failed loads.
                .filter { it != DataHolder.unit }
                .applySchedulers()
        }
    }
}
