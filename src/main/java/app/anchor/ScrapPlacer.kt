/*
 * Computes where and how large a scrap is drawn inside a slot rectangle, optionally keeping a
 * region of interest (ROI) in view, and provides helpers for random tilt, spawn positions and
 * spacing. For SVG slots with an ROI that isRoiWorthZooming accepts, computePositioning tries both
 * fitRoiInSlot and fitCoverToSlot and keeps one; otherwise it uses the cover fit.
 * positionModelInSlot chooses among the model-based variants instead. Each fit returns a new
 * CBPositioning with rotation 0 and the input's z. Its point is the slot center plus an offset
 * derived from the scale, the ROI and the scrap size.
 */
package app.anchor

import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import kotlin.random.Random
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object ScrapPlacer {
    private const val BASE_SCALE = 100f

    /**
     * Positions the scrap so that the ROI fills the slot, with the scale capped at 1.5.
     */
    private fun fitRoiInSlot(
        scrapPosition: CBPositioning,
        scrapSize: CBSizeF,
        slotRect: CBRectF,
        roi: CBRectF,
    ): CBPositioning {
        // Records which half of the scrap holds the ROI center. These flags are read only at the
        // 1.5 cap, to choose the shift direction.
        val roiLeftInSlot = roi.centerX() < (scrapSize.width / 2)
        val roiUpInSlot = roi.centerY() < (scrapSize.height / 2)

        val maxScale = 1.5f

        // Each offset is the distance from the ROI center to one scrap edge, minus half the slot's
        // extent on that axis.
        val offsetLeft = roi.centerX() - slotRect.width / 2
        val offsetRight = scrapSize.width - roi.centerX() - slotRect.width / 2
        val offsetUp = roi.centerY() - slotRect.height / 2
        val offsetDown = scrapSize.height - roi.centerY() - slotRect.height / 2

        // Scale at which the ROI spans half the slot on its tighter axis. A 50x50 ROI in a 200x100
        // slot gives min(2, 1) = 1.
        val scaleFit = min(slotRect.width / 2 / roi.width, slotRect.height / 2 / roi.height)

        // These reduce to half the slot extent divided by the scrap's extent on one side of the
        // ROI center, which is the scale where that side just reaches the slot edge. With ROI
        // center x 40 and slot width 200, scaleLeft is 100 / 40 = 2.5. Taking the maximum leaves
        // no side short of its edge.
        val scaleLeft = (roi.centerX() - offsetLeft) / roi.centerX()
        val scaleRight = (scrapSize.width - roi.centerX() - offsetRight) / (scrapSize.width - roi.centerX())
        val scaleUp = (roi.centerY() - offsetUp) / roi.centerY()
        val scaleDown = (scrapSize.height - roi.centerY() - offsetDown) / (scrapSize.height - roi.centerY())
        val scaleOovf = listOf(scaleFit, scaleLeft, scaleRight, scaleUp, scaleDown).reduce { acc, s -> max(acc, s) }

        // Above the cap, the ROI is not centered. Instead the scrap moves a quarter of its
        // unscaled width to the right when the ROI is in its left half, otherwise to the left, and
        // likewise vertically.
        return if (scaleOovf > maxScale) {
            val toRight = slotRect.centerX() + scrapSize.width / 2 * 0.5f * if (roiLeftInSlot) 1 else -1
            val toDown = slotRect.centerY() + scrapSize.height / 2 * 0.5f * if (roiUpInSlot) 1 else -1
            CBPositioning(toRight, toDown, 0f, maxScale, scrapPosition.z)
        } else {
            // Puts the ROI center on the slot center. For a scrap 400 wide with ROI center x 100
            // at scale 1.2, the point lands (200 - 100) * 1.2 = 120 right of the slot center.
            val toRight = slotRect.centerX() + (scrapSize.width / 2 - roi.centerX()) * scaleOovf
            val toDown = slotRect.centerY() + (scrapSize.height / 2 - roi.centerY()) * scaleOovf
            CBPositioning(toRight, toDown, 0f, scaleOovf, scrapPosition.z)
        }
    }

    /**
     * Positions the model so that the ROI fills the slot, with the scale capped at 5;
     * at the cap the model is shifted so its edges do not leave gaps in the slot.
     */
    private fun fitModelRoiInSlot(
        model: BaseScrapModel,
        slotRect: CBRectF,
        roi: CBRectF,
    ): CBPositioning {
        val roiLeftInSlot = roi.centerX() < (model.size.width / 2)
        val roiUpInSlot = roi.centerY() < (model.size.height / 2)

        val maxScale = 5f
        val offsetLeft = roi.centerX() - slotRect.width / 2
        val offsetRight = model.size.width - roi.centerX() - slotRect.width / 2
        val offsetUp = roi.centerY() - slotRect.height / 2
        val offsetDown = model.size.height - roi.centerY() - slotRect.height / 2

        // Scale at which the ROI fills the whole slot, limited further by the larger half-slot
        // fit. A 100x20 ROI in a 200x100 slot gives min(min(2, 5), max(1, 2.5)) = 2.
        val scaleFit = min(slotRect.width / roi.width, slotRect.height / roi.height)
        val scaleOovf = min(scaleFit, max(slotRect.width / 2 / roi.width, slotRect.height / 2 / roi.height))

        val scaleLeft = (roi.centerX() - offsetLeft) / roi.centerX()
        val scaleRight = (model.size.width - roi.centerX() - offsetRight) / (model.size.width - roi.centerX())
        val scaleUp = (roi.centerY() - offsetUp) / roi.centerY()
        val scaleDown = (model.size.height - roi.centerY() - offsetDown) / (model.size.height - roi.centerY())
        val scale = listOf(scaleOovf, scaleLeft, scaleRight, scaleUp, scaleDown).reduce { acc, s -> max(acc, s) }

        return if (scale > maxScale) {
            val toRight = (model.size.width / 2 - roi.centerX()) * maxScale
            val toDown = (model.size.height / 2 - roi.centerY()) * maxScale
            // When one side of the scaled scrap falls short of the slot edge, the scrap moves
            // toward that side by the gap. ROI center x 10 at scale 5 reaches 50 against a
            // half-width of 100, so toLf is -50 and the left edges meet. The left and top cases
            // are checked first.
            val toLf =
                if (roi.centerX() * maxScale < slotRect.width / 2) {
                    roi.centerX() * maxScale - slotRect.width / 2
                } else if ((model.size.width - roi.centerX()) * maxScale < slotRect.width / 2) {
                    slotRect.width / 2 - (model.size.width - roi.centerX()) * maxScale
                } else {
                    0f
                }
            val toUp =
                if (roi.centerY() * maxScale < slotRect.height / 2) {
                    roi.centerY() * maxScale - slotRect.height / 2
                } else if ((model.size.height - roi.centerY()) * maxScale < slotRect.height / 2) {
                    slotRect.height / 2 - (model.size.height - roi.centerY()) * maxScale
                } else {
                    0f
                }
            CBPositioning(
                slotRect.centerX() + toRight + toLf,
                slotRect.centerY() + toDown + toUp,
                0f,
                maxScale,
                model.z,
            )
        } else {
            val toRight = (model.size.width / 2 - roi.centerX()) * scale
            val toDown = (model.size.height / 2 - roi.centerY()) * scale
            CBPositioning(slotRect.centerX() + toRight, slotRect.centerY() + toDown, 0f, scale, model.z)
        }
    }

    /**
     * Scales the scrap to cover the slot and shifts it toward the ROI, if one is given.
     */
    private fun fitCoverToSlot(
        position: CBPositioning,
        scrapSize: CBSizeF,
        slotRect: CBRectF,
        roi: CBRectF?,
    ): CBPositioning {
        // Cover scale: taking the larger axis ratio makes the scrap fill the slot on both axes. A
        // 600x200 scrap in a 300x200 slot gets max(0.5, 1) = 1.
        val scale = max(slotRect.width / scrapSize.width, slotRect.height / scrapSize.height)
        val (toRight, toDown) =
            if (roi != null && !roi.isEmpty()) {
                // The ROI is scaled with the scrap, so computeRoiOffset works in the scaled frame.
                // A null or empty ROI leaves the scrap centered.
                computeRoiOffset(scrapSize, roi.scale(scale), slotRect, scale)
            } else {
                0f to 0f
            }
        return CBPositioning(slotRect.centerX() + toRight, slotRect.centerY() + toDown, 0f, scale, position.z)
    }

    /**
     * Scales the model to cover the slot, or to half of the ROI-to-slot fit when that is larger,
     * and shifts it toward the ROI.
     */
    private fun fitModelCoverToSlot(
        model: BaseScrapModel,
        slotRect: CBRectF,
        roi: CBRectF,
    ): CBPositioning {
        // Half the scale at which the ROI fits a slot padded by 10 on each axis. A 50x25 ROI in a
        // 190x90 slot gives min(4, 4) * 0.5 = 2, which beats a cover scale of 0.475 for a 400x200
        // model.
        val scaleFit =
            min(
                (slotRect.width + 10f) / roi.width,
                (slotRect.height + 10f) / roi.height,
            ) * 0.5f
        val scale = max(scaleFit, max(slotRect.width / model.size.width, slotRect.height / model.size.height))
        val orFallback = if (!roi.isEmpty()) roi.scale(scale) else null
        val (toRight, toDown) =
            if (orFallback != null) computeRoiOffset(model.size, orFallback, slotRect, scale) else 0f to 0f
        return CBPositioning(slotRect.centerX() + toRight, slotRect.centerY() + toDown, 0f, scale, model.z)
    }

    /**
     * Returns a uniform random tilt from a range symmetric around zero.
     */
    @JvmStatic
    fun randomTilt(): Float = Random.nextDouble(-0.34906587, 0.34906587).toFloat()

    /**
     * Returns true when the photo is more than four times the ROI's area and the ROI center
     * is offset from the photo center by more than the slot center on either axis.
     */
    private fun isRoiWorthZooming(
        size: CBSizeF,
        roi: CBRectF,
        slotRect: CBRectF,
    ): Boolean {
        // Both tests must pass. The offset test compares how far the ROI center sits left of or
        // above the scrap center with the slot center's own coordinate, so an ROI right of or
        // below center fails it. A 1000x800 scrap with a 200x200 ROI at x 100 passes: 800000 >
        // 160000, and with slot center x 300, 400 > 300.
        val meaningfullyZoomed = size.area > (roi.area * 4f)
        val hasPositionOverflow =
            (size.width / 2 - roi.centerX()).let { it > slotRect.centerX() } ||
                (size.height / 2 - roi.centerY()).let { it > slotRect.centerY() }
        return meaningfullyZoomed && hasPositionOverflow
    }

    // Offset that moves the scaled ROI toward the slot center, limited on each axis to half
    // the difference between the slot size and the scaled scrap size.
    private fun computeRoiOffset(
        modelSize: CBSizeF,
        scaledRoi: CBRectF,
        slotRect: CBRectF,
        scale: Float,
    ): Pair<Float, Float> {
        // On each axis, the scrap moves toward the scaled ROI center by their distance, capped at
        // half the difference between slot and scaled scrap. A 400-wide scrap at scale 1 in a
        // 300-wide slot, with the ROI at x 100, moves min(100, 50) = 50 right, which puts both
        // left edges together.
        val scrapWidth = modelSize.width * scale
        val slotWidth = slotRect.width
        val ra = scaledRoi.centerX()
        val sa = scrapWidth / 2
        val ta = min(abs(ra - sa), abs(slotWidth - scrapWidth) / 2)
        val toRight = ta * if (scaledRoi.centerX() < sa) 1 else -1

        val scrapHeight = modelSize.height * scale
        val slotHeight = slotRect.height
        val rb = scaledRoi.centerY()
        val sb = scrapHeight / 2
        val tb = min(abs(rb - sb), abs(slotHeight - scrapHeight) / 2)
        val toDown = tb * if (scaledRoi.centerY() < sb) 1 else -1

        return toRight to toDown
    }

    /**
     * Returns a new list that holds the same model instances.
     */
    @JvmStatic
    fun copyScrapList(scraps: List<BaseScrapModel>): List<BaseScrapModel> = scraps.toList()

    /**
     * Scale that makes the scrap's longer side half the collage's shorter side. A 1000x800 collage
     * with a 400x200 scrap gives 800 / 800 = 1.
     */
    fun fitScale(
        width: Int,
        height: Int,
        scrapWidth: Int,
        scrapHeight: Int,
    ): Float = min(width, height) / (max(scrapWidth, scrapHeight) * 2f)

    fun computePositioning(
        scrapPosition: CBPositioning,
        scrapSize: CBSizeF,
        slotBounds: CBRectF,
        isSvgSlot: Boolean,
        roi: CBRectF?,
    ): CBPositioning =
        when {
            // The ROI path needs all four conditions. A null ROI, or any other slot, takes the
            // cover fit.
            isSvgSlot &&
                roi != null &&
                !roi.isEmpty() &&
                isRoiWorthZooming(scrapSize, roi, slotBounds) -> {
                // Pick whichever placement brings the ROI center closer to the origin.
                val originPoint = scrapPosition.point
                val positioning1 = fitRoiInSlot(scrapPosition, scrapSize, slotBounds, roi)
                val positioning2 = fitCoverToSlot(scrapPosition, scrapSize, slotBounds, roi)
                // r1 applies positioning1's scale around the current point and then its move; r2
                // applies only positioning2's move. The placement whose ROI center has the smaller
                // magnitude2 wins, and ties go to positioning2.
                val r1 = roi.scaleAround(originPoint, positioning1.scale).offset((positioning1.point - originPoint))
                val r2 = roi.offset((positioning2.point - originPoint))
                if (r1.center.magnitude2() < r2.center.magnitude2()) {
                    positioning1
                } else {
                    positioning2
                }
            }
            else -> {
                fitCoverToSlot(scrapPosition, scrapSize, slotBounds, roi)
            }
        }

    /**
     * Same as [computePositioning], using the model's positioning and size.
     */
    fun computeModelPositioning(
        model: BaseScrapModel,
        slotBounds: CBRectF,
        isSvgSlot: Boolean,
        roi: CBRectF?,
    ): CBPositioning = computePositioning(model.positioning, model.size, slotBounds, isSvgSlot, roi)

    fun positionModelInSlot(
        model: BaseScrapModel,
        position: CBRectF,
        isSvgSlot: Boolean,
        roi: CBRectF,
    ): CBPositioning {
        // isSvgSlot is checked before the ROI, so SVG slots always use fitModelRoiInSlot. Other
        // slots use the model cover fit for a non-empty ROI, and otherwise the plain cover fit,
        // centered.
        return when {
            isSvgSlot -> fitModelRoiInSlot(model, position, roi)
            !roi.isEmpty() -> fitModelCoverToSlot(model, position, roi)
            else -> fitCoverToSlot(model.positioning, model.size, position, null)
        }
    }

    // Returns the model's current positioning and a new one centered at a random point in the
    // middle 50%-by-50% area of the collage, keeping the model's rotation.
    fun spawnPositionPair(
        model: BaseScrapModel,
        collageW: Int,
        collageH: Int,
    ): Pair<CBPositioning, CBPositioning> {
        // Uses the same formula as fitScale. Random.nextDouble needs a non-empty range, so a
        // collage width or height of zero throws IllegalArgumentException.
        val scale = min(collageW, collageH) / (max(model.size.width, model.size.height) * 2f)
        val position =
            CBPositioning(
                Random.nextDouble(0.25 * collageW, 0.75 * collageW).toFloat(),
                Random.nextDouble(0.25 * collageH, 0.75 * collageH).toFloat(),
                model.positioning.rotateInRadians,
                scale,
                model.z,
            )

        val target = model.positioning.copy()

        return target to position
    }

    /**
     * Distance between the edges of the bounding circles of two scraps.
     */
    fun distanceBetweenScraps(
        position1: CBPositioning,
        size1: CBSizeF,
        position2: CBPositioning,
        size2: CBSizeF,
    ): Float {
        // Each radius is half the longer side times the scale, and the result is negative when the
        // circles overlap. Two 100x50 scraps at scale 1 with centers 120 apart give 120 - 100 =
        // 20.
        val radius1 = max(size1.width, size1.height) * position1.scale / 2f
        val radius2 = max(size2.width, size2.height) * position2.scale / 2f
        val dx = position1.point.x - position2.point.x
        val dy = position1.point.y - position2.point.y

        return sqrt(dx * dx + dy * dy) - (radius1 + radius2)
    }
}
