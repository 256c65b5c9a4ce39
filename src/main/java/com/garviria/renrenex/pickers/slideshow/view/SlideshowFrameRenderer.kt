/*
 * Renders single slideshow frames off-screen. The constructor decodes the asset bitmaps
 * synchronously. seekTo moves the injected timer to a media time. renderBitmap builds a fresh
 * TransitionFilter over the loaded frames and returns GPUImage's filtered output. Call seekTo
 * before renderBitmap, because the timer's current state decides both which image pair is bound
 * and how far the transition has progressed.
 */
package com.garviria.renrenex.pickers.slideshow.view

import android.content.Context
import android.graphics.Bitmap
import com.garviria.common.CBSize
import com.garviria.common.MediaTime
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.pickers.slideshow.utils.SlideshowTimer
import com.garviria.renrenex.pickers.slideshow.utils.TimingMode
import slideshow.SlideshowConfiguration
import io.reactivex.Single
import io.reactivex.internal.schedulers.ExecutorScheduler
import jp.co.cyberagent.android.gpuimage.GPUImage
import java.util.concurrent.Executors

/**
 * The renderer which doesn't depend on a View and which can render the animation to a bitmap.
 */
class SlideshowFrameRenderer(
    context: Context,
    private val imageSize: CBSize,
    private val configurationModel: SlideshowConfiguration,
    private val resourcerManager: ResourcerManager,
    onlyDisplayFirstFrame: Boolean = false
) {
    /**
     * Held in the companion, so renders from every instance run one at a time on this one thread.
     */
    companion object {
        private val executor = Executors.newSingleThreadExecutor()
        private val scheduler = ExecutorScheduler(executor, true)
    }

    private val frames = ArrayList<Bitmap>()
    /**
     * A blank ARGB_8888 bitmap at imageSize, which gives GPUImage the size of the rendered output.
     */
    private val gpuImage = GPUImage(context).apply {
        setImage(
            Bitmap.createBitmap(
                imageSize.width,
                imageSize.height,
                Bitmap.Config.ARGB_8888
            )
        )
    }

    /**
     * Switched to Injection mode so that seekTo sets its time through setInjectionTime. The last
     * argument is the index of the last asset.
     */
    private val evaluator =
        SlideshowTimer(
            0.3f,
            configurationModel.interval,
            configurationModel.assets.size - 1
        )
            .apply {
                changeMode(TimingMode.Injection)
                start()
            }

    init {
        val sources = configurationModel.assets.map { it.uri }
        val framesUris = if (onlyDisplayFirstFrame) sources.take(1) else sources
        // Each load blocks the constructing thread until decoding finishes. Results that are not
        // BitmapHolder are dropped, so frames can hold fewer entries than there are assets, and at
        // most one when onlyDisplayFirstFrame is set.
        framesUris.map {
            resourcerManager.load(
                it,
                DisplaySize(imageSize.width, imageSize.height)
            ).blockingImage()
        }
            .filterIsInstance<BitmapHolder>()
            .map { it.data }
            .also {
                frames.addAll(it)
            }
    }

    /**
     * A new filter per call starts with no pair bound, so showImageAt always binds the pair for
     * the timer's current period count. For example, period 2 with 3 frames binds frames 2 and 0.
     * blockingGet waits for the shared thread and rethrows any failure from it.
     */
    fun renderBitmap(): Bitmap =
        Single.fromCallable {
            val filter = TransitionFilter(
                configurationModel.transitionEffect,
                {},
                evaluator
            )
            filter.setBitmaps(frames)
            filter.showImageAt(evaluator.progressData.periodCount)
            gpuImage.setFilter(filter)

            gpuImage.bitmapWithFilterApplied
        }
            .subscribeOn(scheduler)
            .blockingGet()

    fun seekTo(mediaTime: MediaTime) {
        evaluator.setInjectionTime(mediaTime.timeInSecond)
    }
}
