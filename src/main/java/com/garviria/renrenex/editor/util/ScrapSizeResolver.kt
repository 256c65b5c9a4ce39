/*
 * Works out how large an image scrap's visible content is, as a Single<CBSizeF> in the model's own
 * width/height units. Only one adjustment is used, chosen in the order mask, clipping path,
 * stencil, crop; a scrap with no image URL or no adjustment keeps its model size. The mask branch
 * loads the source and mask bitmaps on the io scheduler, applies the mask and measures the opaque
 * area. The other branches compute geometry from path bounds or crop fractions without loading
 * images.
 */
package com.garviria.renrenex.editor.util

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

import com.garviria.common.CBCrop
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.common.CBStencil
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.editor.protocol.ScrapSizeProvider
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.stencilToPath
import com.garviria.util.PointListUtils
import com.garviria.util.android.ext.getOpaqueBounds
import app.anchor.ClippingPathHelper
import imagefilter.BitmapFilter
import app.cyvozo.BitmapFilterResult

import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

/**
 * Asynchronously resolves the size of an [ImageScrapModel], which takes account
 * image source, clipping path, mask, stencil, and crop.
 */
class ScrapSizeResolver(private val resourceManager: ResourcerManager) :
    ScrapSizeProvider {

    /**
     * Builds a resource manager that reads from the given backup path and may fall back to bundled
     * assets.
     */
    constructor(backupPath: String) : this(
        ElroDor.newResourcerManager()
            .withBackupPath(backupPath)
            .withFallbackPcAssetEnabled(true)
    )

    override fun resolveSizeForScrap(model: ImageScrapModel): Single<CBSizeF> {
        // Every branch derives its result from this model size.
        val world = CBSize(model.width, model.height)

        // The image url takes priority over the original image url
        val url = model.imageUrl ?: model.reservedRawImage?.url
        ?: return Single.just(world.toCBSizeF()) // Nothing to process. Just return the original size.

        val maskUrl = model.maskUrl
        val clippingPath = model.clippingPath
        val stencil = model.stencil
        val crop = model.crop

        // Lower branches are ignored once a higher one matches, e.g. a scrap with both a stencil
        // and a crop gets only the stencil size.
        return when {
            maskUrl != null         -> resolveSizeForMask(world, url, maskUrl)
            clippingPath != null    -> resolveSizeForClippingPath(world, clippingPath)
            stencil != null         -> resolveSizeForStencil(world, stencil)
            crop != null            -> resolveSizeForCrop(world, crop)
            else                    -> Single.just(world.toCBSizeF())
        }
    }

    override fun resolveSizeForClippingPath(
        originalSize: CBSize,
        clippingPathModel: ClippingPathModel
    ): Single<CBSizeF> {
        // Defer delays path building until subscription, and an exception thrown while building is
        // delivered as the Single's error.
        return Single.defer {
            clippingPathSingle(originalSize, clippingPathModel)
        }
    }

    override fun resolveSizeForStencil(originalSize: CBSize, stencil: CBStencil): Single<CBSizeF> {
        // Runs at subscription time and turns any thrown exception into an error signal.
        return Single.fromCallable {
            stencilSize(originalSize, stencil)
        }
    }

    override fun resolveSizeForCrop(originalSize: CBSize, crop: CBCrop): Single<CBSizeF> {
        return Single.fromCallable {
            cropSize(originalSize, crop)
        }
    }

    override fun resolveSizeForMask(
        originalSize: CBSize,
        sourceUrl: String,
        maskUrl: String
    ): Single<CBSizeF> {
        // Only the source image load uses the BackupFirst strategy; the mask load below goes
        // through the resolver's unmodified manager.
        val resourceManager = resourceManager.withStrategies(loadStrategy = LoadStrategy.BackupFirst)
        val size = DisplaySize.LARGE
        val imageObservable = resourceManager.load(sourceUrl, size).toObservable()
        val maskObservable = this.resourceManager.load(maskUrl, size).toObservable()
        // Only the first emission with both loaded is used. A mask that isn't a BitmapHolder fails
        // the Single with a cast error.
        return Observables.combineLatest(imageObservable, maskObservable) { image, mask ->
            Pair(image, mask as BitmapHolder)
        }
            .subscribeOn(Schedulers.io())
            .firstOrError()
            .map { pair ->
                applyMask(pair.first, BitmapFilter.createFilter(pair.second, BitmapFilterResult.MaskColorMode.BLACK_WHITE))
            }
            .map { resultImage -> computeVisibleSize(resultImage, originalSize) }
    }

    private fun applyMask(
        originalImage: DataHolder<*>,
        mask: BitmapFilterResult
    ): Bitmap = mask.applyMask((originalImage as BitmapHolder).data)

    private fun computeVisibleSize(bitmap: Bitmap, originalSize: CBSize): CBSizeF {
        val rect: Rect? = bitmap.getOpaqueBounds()
        // A mask result with no opaque pixels yields a zero size.
        if (rect == null)
            return CBSizeF(0f, 0f)
        val deUnit = Rect(0, 0, bitmap.width, bitmap.height)
        // One width-based factor converts pixels to model units for both axes; e.g. model width
        // 200, bitmap 1000 px wide, opaque rect 500×300 gives 100×60.
        val scale = originalSize.width / deUnit.width().toFloat()
        return CBSizeF(rect.width() * scale, rect.height() * scale)
    }

    private fun clippingPathSize(
        originalSize: CBSize,
        clippingPath: ClippingPathModel
    ): CBSizeF {
        val path = Path()
        // Clipping points are joined into a smoothed path, and its exact bounds are taken.
        PointListUtils.appendSmoothPath(path, ClippingPathHelper.getClippingPoints(clippingPath))
        val rect = RectF()
        path.computeBounds(rect, true)
        // These offsets move the rectangle but leave its width and height unchanged, so only the
        // path's extent matters.
        rect.offset(-rect.left, -rect.top)
        rect.offset(-rect.width() / 2, -rect.height() / 2)
        // Extent is scaled by the image size, e.g. points spanning 0.2 to 0.7 horizontally on a
        // 400-wide image give width 200.
        return CBSizeF(rect.width() * originalSize.width, rect.height() * originalSize.height)
    }

    private fun cropSize(
        originalSize: CBSize,
        crop: CBCrop
    ): CBSizeF {
        // Crop rect sides are fractions of the image, e.g. 0.5 of an 800-wide image gives 400.
        return CBSizeF(originalSize.width * crop.rect.width, originalSize.height * crop.rect.height)
    }

    private fun stencilSize(
        originalSize: CBSize,
        stencil: CBStencil
    ): CBSizeF {
        val deUnit = RectF(0f, 0f, originalSize.width.toFloat(), originalSize.height.toFloat())
        // The stencil is laid out at the image's size, and its bounds are clamped to the image
        // rectangle, e.g. bounds −50..350 on a 300-wide image give width 300.
        val path = stencil.stencilToPath(originalSize.width, originalSize.height)
        val rect = RectF()
        path.computeBounds(rect, true)
        rect.intersect(deUnit)
        return CBSizeF(rect.width(), rect.height())
    }

    /**
     * Computes the size synchronously; resolveSizeForClippingPath calls it inside defer, so the
     * work happens at subscription.
     */
    private fun clippingPathSingle(
        originalSize: CBSize,
        clippingPathModel: ClippingPathModel
    ) = Single.just(clippingPathSize(originalSize, clippingPathModel))
}
