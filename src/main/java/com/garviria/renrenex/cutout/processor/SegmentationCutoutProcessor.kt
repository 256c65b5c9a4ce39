/*
 * Makes cutout masks by running the segmentation model on a bitmap at mask size 640. It rejects
 * masks that have no island or too little foreground. Every failure inside the chain becomes a
 * CutoutResult that carries the error, so the returned Single still succeeds.
 */
package com.garviria.renrenex.cutout.processor

import android.content.Context
import app.cutout.getModelPath
import app.cutout.hasSignificantForeground
import com.garviria.ml.DetectionFailException
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import segmentation.Segmenter
import segmentation.TfLiteRunner
import java.io.File

class SegmentationCutoutProcessor(
    private val context: Context,
    private val segmentationService: Segmenter
) : CutoutProcessor {
    private val cacheDir: File by lazy { File(getModelPath(context)) }

    override fun process(cbImage: DataHolder<*>): Single<CutoutResult> {
        // A holder of any other type throws ClassCastException here, before any Single exists.
        cbImage as BitmapHolder
        // Single.just evaluates its argument at once, so the runner is created on the calling
        // thread. Only the maps below run on the io scheduler.
        return Single.just(TfLiteRunner.create(context, cacheDir) to cbImage.data)
            .subscribeOn(Schedulers.io())
            .map { (runner, image) ->
                segmentationService.segment(
                    inputBitmap = image,
                    tfLiteFacade = runner,
                    maskSize = 640
                )
            }
            .map { (bitmap, hasIsland) ->
                if (!hasIsland || !bitmap.hasSignificantForeground()) {
                    throw DetectionFailException()
                }
                CutoutResult(bitmap)
            }
            .onErrorReturn { CutoutResult.fromError(it) }
    }
}
