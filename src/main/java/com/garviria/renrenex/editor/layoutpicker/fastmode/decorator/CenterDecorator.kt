/*
 * Scales a collage's content around its center and then shifts it to fit the canvas, using the fit
 * mode passed in. computeCenterAndPositioning measures the union of the content bounds and the
 * grid's bounding rect and gets a scale and offset from computeFitPositioning. prepareCollage
 * works these out right away on the calling thread. It then applies them inside the Single, moving
 * free unplaced scraps itself and handing off to normalizeGridPoints, which moves placed scraps
 * and the slots they occupy. The Single is subscribed through subscribeIo.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import app.anchor.ImageFitMode
import app.anchor.scaleAround
import app.anchor.shiftBy
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.util.computeFitPositioning
import com.garviria.renrenex.editor.util.getContentBounds
import com.garviria.renrenex.editor.util.rotateAroundAndTranslate
import com.garviria.renrenex.editor.util.scaleAround
import com.garviria.renrenex.editor.util.translateBy
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.util.rxutil.subscribeIo
import io.reactivex.Single

class CenterDecorator(
    private val scaleType: ImageFitMode,
    private val customBorderRatio: Float = -1f
) : CollageProcessor {

    companion object

    private fun Collage.computeCenterAndPositioning(): Pair<CBPointF, CBPositioning> {
        val contentBounds = getContentBounds()
        // Grow the content bounds to also cover the grid, when there is one
        val rect = this.grid.getBoundingRect(this.width, this.height)
            ?.union(contentBounds) ?: contentBounds
        // The border ratio is passed to computeFitPositioning as the margin left around the fitted
        // content.
        val borderRatio = getEffectiveBorderRatio()
        val center = CBPointF(rect.centerX(), rect.centerY())
        val positioning = computeFitPositioning(
            this.size.toCBSizeF(),
            rect,
            0f,
            borderRatio,
            scaleType
        )
        return center to positioning
    }

    /**
     * Only Fit mode gets a border: a custom ratio from 0 to 0.5 inclusive is used as it is,
     * anything else, such as the default -1, falls back to 0.04, and every other mode gets 0.
     */
    private fun getEffectiveBorderRatio(): Float {
        return if (scaleType == ImageFitMode.Fit && customBorderRatio in 0f..0.5f) {
            customBorderRatio
        } else if (scaleType == ImageFitMode.Fit) {
            0.04f
        } else 0f
    }


    /**
     * Slots are stored as fractions of the canvas, so the center and offset are normalized by
     * width and height before they are applied to slots, while scraps use pixel values. A slot
     * that holds no placed scrap keeps its old values.
     */
    private fun normalizeGridPoints(collage: Collage, center: CBPointF, positioning: CBPositioning) {
        val normalizedCenter = center.normalized(collage.width.toFloat(), collage.height.toFloat())
        val normalizedSlots = mutableListOf<CollageSlot>()
        val processedSlotIndices = mutableListOf<Int>()
        normalizedSlots.addAll(collage.grid.slots)
        collage.placedScraps.forEach { scrap ->
            val scaledScrap = scrap.scaleAround(center, positioning.scale)
            scaledScrap.translateBy(positioning.point)
            // A frameSlotNumber of -1 means the slot step is skipped for this scrap.
            val boundingSlot = scrap.frameSlotNumber
            // Each slot is transformed once, even when several scraps share it
            if (!processedSlotIndices.contains(boundingSlot) && boundingSlot != -1) {
                processedSlotIndices.add(boundingSlot)
                val originalSlot = collage.grid.slots[boundingSlot]
                val scaledSlot = originalSlot.scaleAround(normalizedCenter, positioning.scale)
                val translatedSlot = scaledSlot.shiftBy(
                    positioning.point.normalized(
                        collage.width.toFloat(), collage.height.toFloat()
                    )
                )
                normalizedSlots[boundingSlot] = translatedSlot
            }
        }
        collage.grid = collage.grid.copy().also { grid -> grid.setSlots(normalizedSlots) }

    }

    override fun prepareCollage(collage: Collage): Single<Collage> {
        // Evaluated when prepareCollage is called, not when the Single runs, so later changes to
        // the collage before subscription are not reflected.
        val conversion = collage.computeCenterAndPositioning()
        val center = conversion.first
        val positioning = conversion.second

        return Single.fromCallable {
            // Placed scraps are left out here because normalizeGridPoints moves them, so no scrap
            // is transformed twice.
            val scraps = collage.unplacedScraps.filter { !it.isStickingToAnyone && !it.isFrozen }

            val transformedScraps = scraps.map {
                val scrap = it
                val scaledScrap = scrap.scaleAround(center, positioning.scale)
                // Rotation is 0, so this only applies the translation after the scale.
                scaledScrap.rotateAroundAndTranslate(center, positioning.point, 0f)
            }
            this.normalizeGridPoints(collage, center, positioning)

            collage
        }.subscribeIo()
    }
}
