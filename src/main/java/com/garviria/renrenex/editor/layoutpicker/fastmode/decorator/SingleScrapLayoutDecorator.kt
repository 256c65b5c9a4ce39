/*
 * Puts a collage into a randomly picked one-slot grid, then centers it in Fit mode with a border
 * derived from the slot's size. The one-slot models are built once, and a per-instance pool draws
 * them so picks continue across calls, refilling when empty. buildSingleScrapLayout returns the
 * collage and margin, and ScaleToFitFunction passes them to a centered AlignedDecorator.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import app.anchor.ImageFitMode
import app.util.removeRandom
import collage.grid.GridModels
import com.garviria.common.CBRectF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import io.reactivex.Single
import io.reactivex.SingleSource

/**
 * make a collage with a single scrap.
 */
class SingleScrapLayoutDecorator : CollageProcessor {

    /**
     * Built once per instance from a 1000x1000 bound with one empty photo, keeping only models
     * whose slotCount is 1.
     */
    private val singleScrapModels = GridModels
        .GridModelBuilder()
        .setBound(CBRectF(0f, 0f, 1000f, 1000f))
        .setPhotos(listOf(ImageInfo.getEmpty()))
        .build()
        .filter { it.slotCount == 1 }

    /**
     * Pool that persists across prepareCollage calls on this instance.
     */
    private val availableModels = singleScrapModels.toMutableList()

    override fun prepareCollage(
        collage: Collage
    ): Single<Collage> = Single.fromCallable {
        buildSingleScrapLayout(collage)
    }.flatMap(ScaleToFitFunction)

    private fun buildSingleScrapLayout(collage: Collage): Pair<Collage, Float> {
        if (availableModels.isEmpty()) {
            availableModels += singleScrapModels
        }
        val model = availableModels.removeRandom()!!
        // Portrait or square collages (aspect ratio up to 1) use the slot's width ratio, and wider
        // ones use its height ratio.
        val size = if (collage.aspectRatio <= 1f)
            model.slots[0].widthRatio
        else
            model.slots[0].heightRatio

        // Half the unused fraction, clamped: size 0.8 gives 0.1, size 0.5 gives 0.25 clamped to
        // 0.2, and a size above 1 gives 0.
        val margin = ((1f - size) / 2f).coerceIn(0f, 0.2f)
        collage.grid = model
        // Each unflagged scrap goes into the single slot 0.
        collage.unflaggedScraps.forEach {
            it.setFrameSlotNumberObserved(0)
        }
        return collage to margin
    }

    /**
     * The paperSafeFrame is given by the single scrap layout
     */
    private object ScaleToFitFunction : (Pair<Collage, Float>) -> SingleSource<out Collage> {
        override fun invoke(input: Pair<Collage, Float>): SingleSource<out Collage> {
            val (collage, paperSafeFrame) = input
            // The margin from buildSingleScrapLayout becomes customBorder for a centered Fit
            // layout.
            return AlignedDecorator.createCentered(
                ImageFitMode.Fit, CenterType.Default, customBorder = paperSafeFrame
            ).prepareCollage(collage)
        }
    }
}
