/*
 * Repositions a collage's free scraps (those that are unplaced, not sticking to another scrap and
 * not frozen) and, when there is a grid, its grid, so that they are either centered or pushed
 * toward one edge. prepareCollage first looks up a ScrapSizeProvider for the collage and stores it
 * in scrapHelper, which applyBoundingBox later reads. It then takes a bounding rect, either the
 * custom one or one resolved asynchronously by boundingRectOf, and computePositioning turns that
 * rect into a scale center and a positioning. Center alignment then scales the grid with
 * scaleAroundCenter, while edge alignments add a border-aware shift and move the grid with
 * shiftToAlignment. All of this mutation runs inside Single.map, so nothing changes until the
 * returned Single is subscribed.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import com.garviria.common.CBAlignment
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.protocol.ScrapSizeProvider
import com.garviria.renrenex.editor.util.computeFitPositioning
import com.garviria.renrenex.editor.util.rotateAroundAndTranslate
import com.garviria.renrenex.editor.util.scaleAround
import com.garviria.renrenex.editor.util.translateBy
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.ServiceLocator
import com.garviria.util.AngleMath.isNearlyEqual
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import app.anchor.ImageFitMode
import app.anchor.scaleAround
import app.anchor.shiftBy
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor is private, so instances come only from createCentered or createForAlignment;
 * customBorderRatio and customBoundingBox are optional overrides, passed as -1 and null when
 * unused.
 */
internal class AlignedDecorator private constructor(
    private val alignment: CBAlignment,
    private val scaleType: ImageFitMode,
    private val centerType: CenterType,
    private val customBorderRatio: Float,
    private val customBoundingBox: CBRectF?,
) : CollageProcessor {

    /**
     * This is assigned in prepareCollage before applyBoundingBox runs; calling any other path
     * first would throw UninitializedPropertyAccessException.
     */
    private lateinit var scrapHelper: ScrapSizeProvider

    override fun prepareCollage(collage: Collage): Single<Collage> {
        // The provider is looked up by the collage id as a string, so each collage gets its own
        // instance.
        scrapHelper = ServiceLocator.get<ScrapSizeProvider>(collage.id.toString())

        // Align center behavior
        if (alignment == CBAlignment.Center) {
            // A supplied customBoundingBox skips the asynchronous size resolution in
            // boundingRectOf entirely.
            return (customBoundingBox?.let { Single.just(it) } ?: boundingRectOf(scrapHelper, collage))
                .map { boundingRect ->
                    val (scaleCenter, pos) = computePositioning(collage, boundingRect)

                    collage.unplacedScraps
                        .filter { !it.isStickingToAnyone && !it.isFrozen }
                        .map {
                            it.scaleAround(scaleCenter, pos.scale)
                                .rotateAroundAndTranslate(scaleCenter, pos.point, 0f)
                        }

                    // The grid is scaled after the free scraps are processed, around the same
                    // scaleCenter, and only if needsScaling agrees.
                    collage.scaleAroundCenter(scaleCenter)

                    collage
                }

        }

        // Fit to edge attach behavior
        return applyBoundingBox(collage)

    }

    private fun applyBoundingBox(collage: Collage): Single<Collage> {
        val border = computeBorderRatio()

        return (customBoundingBox?.let { Single.just(it) }
            ?: boundingRectOf(scrapHelper, collage))
            .map { normalizedBoundingBox ->
                val (scaleCenter, pos) = computePositioning(collage, normalizedBoundingBox)
                // The offset is half the space left beside the scaled box; for example, a width of
                // 1000, a box width of 400 and a scale of 1.5 give (1000 - 600) / 2 = 200.
                val xOffset = (collage.size.width - normalizedBoundingBox.width * pos.scale) / 2
                val yOffset = (collage.size.height - normalizedBoundingBox.height * pos.scale) / 2
                val borderInPixel = scaleBorderToCollage(border, collage.size)

                val shiftX = when (alignment) {
                    // Continuing that example with border 0.04 and a short edge of 800,
                    // borderInPixel is 32, so shiftX = -200 + 32 = -168, leaving 32 px at the left
                    // edge.
                    CBAlignment.Left -> -xOffset + borderInPixel
                    CBAlignment.Right -> xOffset - borderInPixel
                    else -> 0f
                }
                val shiftY = when (alignment) {
                    CBAlignment.Top -> -yOffset + borderInPixel
                    CBAlignment.Bottom -> yOffset - borderInPixel
                    else -> 0f
                }
                // The edge shift is added on top of the fit point that computePositioning
                // produced, and only the axis named by the alignment gets a non-zero component.
                val shift = pos.point + CBPointF(shiftX, shiftY)

                val model = collage

                collage.unplacedScraps
                    .filter { !it.isStickingToAnyone && !it.isFrozen }
                    .map {
                        it.scaleAround(scaleCenter, pos.scale)
                            .rotateAroundAndTranslate(scaleCenter, shift, 0f)
                    }
                // The grid is shifted only when it has content; an empty grid is left untouched.
                if (!model.grid.isEmpty()) {
                    shiftToAlignment(model, border)
                }
                collage
            }
            .subscribeIoSingle()
    }

    /**
     * A border applies only in Fit mode. A custom ratio in [0, 0.5] is used as given, and anything
     * else, including the factories' default of -1, falls back to 0.04. At 0.5, the Fit scale (1 -
     * 2 * border) becomes 0.
     */
    private fun computeBorderRatio(): Float {
        val defaultBorder = 0.04f

        if (scaleType != ImageFitMode.Fit) {
            return 0f
        }

        if (customBorderRatio in 0f..0.5f) {
            return customBorderRatio
        } else {
            return defaultBorder
        }
    }

    private fun needsScaling(
        model: CollageGridModel,
        border: Float
    ): Boolean {
        // The grid's bounding rect is taken in unit space (1 x 1); a null rect means there is
        // nothing to scale.
        val normalizedGridRect = model.getBoundingRect(1, 1) ?: return false
        return when (scaleType) {
            // In Fill mode, scaling is needed only when both width and height differ from 1 by
            // more than 0.01.
            ImageFitMode.Fill -> !isNearlyEqual(normalizedGridRect.width, 1f, 0.01f)
                    && !isNearlyEqual(normalizedGridRect.height, 1f, 0.01f)
            // In Fit mode, a border of 0.04 allows up to 0.92 per side, so a grid 0.95 wide needs
            // scaling.
            ImageFitMode.Fit -> normalizedGridRect.width > 1f - border * 2 ||
                    normalizedGridRect.height > 1f - border * 2
            else -> false
        }
    }

    /**
     * Align the grid to the specified alignment.
     *
     * The left scrap will be aligned to the left border, if alignment is left. The right scrap will
     * be aligned to the right border, if alignment is right, so on.
     */
    private fun shiftToAlignment(model: Collage, normalizedBorder: Float) {
        // Work is in normalized units. Left and Top are clamped by min to non-positive shifts, and
        // Right and Bottom by max to non-negative ones, so the grid only moves toward the chosen
        // edge. For example, left = 0.1 with border 0.04 gives -0.06, while left = 0.02 would give
        // +0.02 and is clamped to 0.
        val normalizedGridRect = model.grid.getBoundingRect(1, 1) ?: return

        val shiftX = when (alignment) {
            CBAlignment.Left -> min(
                0f,
                -normalizedGridRect.left + normalizedBorder
            )
            CBAlignment.Right -> max(
                0f, 1f - normalizedGridRect.right - normalizedBorder
            )
            else -> 0f
        }
        val shiftY = when (alignment) {
            CBAlignment.Top -> min(
                0f,
                -normalizedGridRect.top + normalizedBorder
            )
            CBAlignment.Bottom -> max(
                0f, 1f - normalizedGridRect.bottom - normalizedBorder
            )
            else -> 0f
        }
        // The difference between the centers equals (shiftX, shiftY); it is multiplied by the
        // collage width and height to get the pixel translation applied to the placed scraps.
        val distX =
            normalizedGridRect.offset(shiftX, shiftY).center - normalizedGridRect.center

        // Several scraps can share a frame slot, so each slot UV is shifted at most once; a slot
        // number of -1 means the scrap belongs to no slot.
        val syncedIdxSet = mutableListOf<Int>()
        val newSlotUvs = model.grid.slots.toMutableList()
        model.placedScraps.forEach { scrap ->
            scrap.translateBy(distX.scale(model.width.toFloat(), model.height.toFloat()))
            val slotIdx = scrap.frameSlotNumber
            if (slotIdx !in syncedIdxSet && slotIdx != -1) {
                syncedIdxSet += slotIdx
                newSlotUvs[slotIdx] = model.grid.slots[slotIdx].shiftBy(distX)
            }
        }
        // A copy of the grid with the new slots replaces the old grid rather than mutating it in
        // place.
        val newGridModel = model.grid.copy().also { it.setSlots(newSlotUvs) }
        model.grid = newGridModel
    }

    /**
     * The border ratio is taken against the short edge, so 0.04 on a 1200x800 collage gives 32 px
     * on every side.
     */
    private fun scaleBorderToCollage(border: Float, size: CBSize) =
        border * size.shortEdge()

    private fun Collage.scaleAroundCenter(collageCenter: CBPointF) {
        val border = computeBorderRatio()
        if (!needsScaling(grid, border)) return

        // Slot UVs live in normalized space, so they are scaled around the normalized center while
        // scraps are scaled around the pixel center.
        val uvRatio = collageCenter.normalized(width.toFloat(), height.toFloat())

        val gridScrapBoundingRect = grid.getBoundingRect(1, 1)
        val scale = computeScale(gridScrapBoundingRect, scaleType, border)
        // A scale of exactly 1 (Fill on a max dimension of 1, or any other mode) leaves the scraps
        // and slots unchanged.
        if (scale == 1f) return

        val syncedIdxSet = mutableListOf<Int>()
        val newSlotUvs = grid.slots.toMutableList()
        placedScraps.forEach { scrap ->
            scrap.scaleAround(collageCenter, scale)
            val slotIdx = scrap.frameSlotNumber
            if (slotIdx !in syncedIdxSet && slotIdx != -1) {
                syncedIdxSet += slotIdx
                newSlotUvs[slotIdx] = grid.slots[slotIdx].scaleAround(uvRatio, scale)
            }
        }
        val newGridModel = grid.copy().also { it.setSlots(newSlotUvs) }
        grid = newGridModel
    }

    private fun computePositioning(
        collage: Collage,
        normalizedBoundingBox: CBRectF
    ): Pair<CBPointF, CBPositioning> {
        val border = computeBorderRatio()

        // With Default, the canvas center is used only when the grid has content; otherwise the
        // center of the free scraps' bounding box is used.
        val isCenterOnCanvas = when (centerType) {
            CenterType.CanvasCenter -> true
            CenterType.ScrapGroupCenter -> false
            CenterType.Default -> !collage.grid.isEmpty()
        }

        val boundingRectCenter =
            if (isCenterOnCanvas) CBPointF(collage.width / 2f, collage.height / 2f)
            else CBPointF(normalizedBoundingBox.centerX(), normalizedBoundingBox.centerY())

        val filterBoundingBox = normalizedBoundingBox

        val positioning = when {
            // When centered on the canvas with a grid, the point offset is zero and the scale
            // follows the grid's extent; every other case fits the box into the collage size with
            // rotation 0 and the border.
            isCenterOnCanvas && !collage.grid.isEmpty() -> {
                CBPositioning(
                    point = CBPointF(),
                    scale = computeScale(collage.grid.getBoundingRect(1, 1), scaleType, border),
                )
            }
            else -> {
                computeFitPositioning(
                    collage.size.toCBSizeF(),
                    filterBoundingBox,
                    0f,
                    border,
                    scaleType,
                )
            }
        }

        return boundingRectCenter to positioning
    }

    companion object {
        fun createCentered(
            scaleType: ImageFitMode,
            centerType: CenterType = CenterType.Default,
            customBorder: Float = -1f,
            customBoundingBox: CBRectF? = null,
        ) = AlignedDecorator(CBAlignment.Center, scaleType, centerType, customBorder, customBoundingBox)

        /**
         * Edge alignments always center on the scrap group, because the shift in applyBoundingBox
         * is measured from that box.
         */
        fun createForAlignment(
            alignment: CBAlignment,
            scaleType: ImageFitMode,
            customBorder: Float = -1f,
            customBoundingBox: CBRectF? = null,
        ) = AlignedDecorator(
            alignment,
            scaleType,
            centerType = CenterType.ScrapGroupCenter,
            customBorderRatio = customBorder,
            customBoundingBox = customBoundingBox,
        )

        /**
         * The larger grid dimension drives the scale. For a rect 0.8 wide and 0.5 high, Fill gives
         * 1 / 0.8 = 1.25, and Fit with border 0.04 gives 0.92 / 0.8 = 1.15. A null rect gives 1.
         */
        private fun computeScale(
            normalizedGridRect: CBRectF?,
            scaleType: ImageFitMode,
            border: Float
        ): Float {
            if (normalizedGridRect == null) return 1f

            return when (scaleType) {
                ImageFitMode.Fill -> {
                    val scale =
                        max(normalizedGridRect.width, normalizedGridRect.height)
                    1f / scale
                }
                ImageFitMode.Fit -> {
                    val scale =
                        max(normalizedGridRect.width, normalizedGridRect.height)
                    (1f - border * 2) / scale
                }
                else -> 1f
            }
        }

        fun boundingRectOf(
            scrapHelper: ScrapSizeProvider,
            collage: Collage
        ): Single<CBRectF> {
            // This zero-size rect at the collage center is returned when there are no unplaced
            // scraps.
            val defaultRect = CBRectF(
                collage.width / 2f,
                collage.height / 2f,
                collage.width / 2f,
                collage.height / 2f,
            )


            val unplacedScraps = collage.unplacedScraps
            val scheduler = Schedulers.io()

            val rectListSingle =
                if (unplacedScraps.isEmpty()) Single.just(listOf<CBRectF?>())
                else {
                    val resolveTaskList = unplacedScraps
                        .map { scrap ->
                            val task =
                                if (scrap is ImageScrapModel && scrap.hasDecoration()) {
                                    // For decorated image scraps, the rect is built from the
                                    // asynchronously resolved size times the positioning scale,
                                    // centered on the positioning point; other scraps use
                                    // boundingRectF directly.
                                    scrapHelper.resolveSizeForScrap(scrap).subscribeIoSingle().map { size ->
                                        val scale = scrap.positioning.scale
                                        val position = scrap.positioning.point
                                        CBRectF(
                                            left = position.x - size.width * scale / 2,
                                            top = position.y - size.height * scale / 2,
                                            right = position.x + size.width * scale / 2,
                                            bottom = position.y + scale * size.height / 2,
                                        )
                                    }
                                } else Single.just(scrap.boundingRectF)

                            task.subscribeOn(scheduler)
                        }

                    // zip emits only after every per-scrap Single succeeds, and any single failure
                    // fails the whole result.
                    Single.zip(resolveTaskList) { results -> results.filterIsInstance<CBRectF?>() }
                }

            return rectListSingle
                .map { rectList ->
                    rectList.reduceOrNull { acc, rect -> acc!!.union(rect!!) } ?: defaultRect
                }
        }
    }
}
