/*
 * Arranges photos into two centred rows along one axis, scaling every photo so that together they
 * cover a target share of the canvas area. generateLayout sorts the sizes, and findSpacing calls
 * computeSpacing repeatedly with a shrinking area share until the settings report enough spacing
 * and no photo is too large across the rows. buildPhotoLayouts then lays the scaled sizes out on
 * either side of the canvas centre line. Each result is stored at the photo's position in the
 * input list.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import android.graphics.RectF
import app.scrap.CollageOptionData
import app.scrap.ScrapOptionData
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.sortImageSizes
import kotlin.math.sqrt

/**
 * This class is using for calculate and return the best layout for symmetric layout.
 * Symmetric layout means that puts the same size of photos to the different posotion
 * together.
 *
 */
class SymmetricLayoutCalculator(private val axis: Axis) {

    /**
     * sortImageSizes returns the sorted sizes plus, for each sorted position, the input index;
     * buildPhotoLayouts uses that index to restore input order.
     */
    fun generateLayout(imageSizes: List<CBSize>, canvasSize: CBSize): CollageOptionData {
        val (sortedImageSizes, originalIndices) = sortImageSizes(imageSizes)
        val calculatedSpacing = findSpacing(
            sortedImageSizes,
            canvasSize
        )

        val optionData = buildPhotoLayouts(
            calculatedSpacing,
            canvasSize,
            originalIndices
        )

        // The canvas dimensions are passed as a two-element list: width, then height.
        return CollageOptionData("Symmetric", optionData, listOf(canvasSize.width.toFloat(), canvasSize.height.toFloat()))
    }

    private fun computeSpacing(
        photoAreaScaleRate: Float,
        sortedImageSizes: List<CBSize>,
        collageSize: CBSize,
        axis: Axis
    ): LayoutSettings {
        // ceil(n/2) photos, for example 3 of 5.
        val firstRowPhotos = sortedImageSizes.size - sortedImageSizes.size / 2
        val spacing = computeGap(sortedImageSizes.size, collageSize)
        var maxAxisInFirstRow = 0f
        var maxAxisInSecondRow = 0f

        val impactedImageSizes = mutableListOf<CBSize>()

        sortedImageSizes.forEachIndexed { index, modifiedSize ->
            val areaOfPhoto =
                collageSize.height * photoAreaScaleRate * collageSize.width / (modifiedSize.width * modifiedSize.height * sortedImageSizes.size)
            // areaOfPhoto is a ratio of areas, so its square root is a linear scale. On a
            // 1000x1000 canvas at rate 0.6 with 5 photos, each photo gets 120000 px²; a 400x300
            // photo gives ratio 1, so its scale is 1.
            val photoScale = sqrt(areaOfPhoto)
            val scaledSize = if(axis == Axis.X) modifiedSize.width * photoScale else modifiedSize.height * photoScale
            // The first ceil(n/2) sorted photos add to maxAxisInSecondRow and the remaining
            // floor(n/2) add to maxAxisInFirstRow.
            if (index >= firstRowPhotos) {
                maxAxisInFirstRow += scaledSize
            } else {
                maxAxisInSecondRow += scaledSize
            }

            impactedImageSizes.add(
                CBSize(
                    (modifiedSize.width * photoScale).toInt(),
                    (modifiedSize.height * photoScale).toInt()
                )
            )
        }

        val crossAxisSize = crossAxisLength(collageSize)
        // Free length per row is the cross length minus the photo lengths minus the gaps; a row of
        // k photos has k-1 gaps.
        val spaceRemainingInFirstRow =
            crossAxisSize - maxAxisInFirstRow - (impactedImageSizes.size / 2 - 1) * spacing
        val spaceRemainingInSecondRow =
            crossAxisSize - maxAxisInSecondRow - spacing * (impactedImageSizes.size - impactedImageSizes.size / 2 - 1)

        // Each free length is passed along with its half. buildPhotoLayouts uses the halves as row
        // start offsets, which centres each row.
        return LayoutSettings(spaceRemainingInFirstRow, spaceRemainingInSecondRow, spaceRemainingInFirstRow/2f, spaceRemainingInSecondRow/2f, impactedImageSizes)
    }

    /**
     * Length the rows run along: the width for X.
     */
    private fun crossAxisLength(collageSize: CBSize): Int =
        if (axis == Axis.X) collageSize.width else collageSize.height

    /**
     * Length across which the two rows stack: the height for X.
     */
    private fun canvasAxisLength(collageSize: CBSize) =
        if (axis == Axis.X) collageSize.height else collageSize.width

    /**
     * Begins at 60% of the canvas area and lowers it by 0.03 on each pass (0.6, 0.57, 0.54, ...).
     * The decrement comes after computing, so the settings returned are the ones built before the
     * last decrement.
     */
    private fun findSpacing(sortedImageSizes: List<CBSize>, collageSize: CBSize): LayoutSettings {
        // Calculate area we are able to use
        val spacingRate = computeGap(sortedImageSizes.size, collageSize)
        var photoAreaScaleRate = 0.6f
        val collageAxis = canvasAxisLength(collageSize)

        var calculatedLayoutSettings: LayoutSettings
        do {
            calculatedLayoutSettings =
                computeSpacing(photoAreaScaleRate, sortedImageSizes, collageSize, axis)
            photoAreaScaleRate -= 0.03f
        } while (!calculatedLayoutSettings.hasMinimumSpacing || calculatedLayoutSettings.exceedsBound(
                spacingRate,
                collageAxis
            )
        )

        return calculatedLayoutSettings
    }

    /**
     * Largest scaled extent across the rows: height for X, width for Y.
     */
    private fun LayoutSettings.maxSize() = if (axis == Axis.X) {
        sortedImageSizes.maxOf { it.height }
    } else {
        sortedImageSizes.maxOf { it.width }
    }

    /**
     * The shorter canvas side divided by 5n: 5 photos on a 1000x800 canvas give 800/25 = 32.
     */
    private fun computeGap(numberOfPhotos: Int, collageSize: CBSize): Float =
        1f / (numberOfPhotos * 5f) * minOf(collageSize.width, collageSize.height)

    /**
     * True when the largest photo reaches half the stacking length minus one gap minus 10. With a
     * length of 1000 and a gap of 32, any photo 458 or more across forces another pass.
     */
    private fun LayoutSettings.exceedsBound(
        spaceBetweenScrap: Float,
        bound: Int
    ) = (maxSize() >= 0.5f * bound - spaceBetweenScrap - 10)

    /**
     * Places photos without rotation at their scaled sizes. Each row's offset advances by the
     * photo length plus one gap.
     */
    private fun buildPhotoLayouts(
        calculatedSpacing: LayoutSettings,
        collageSize: CBSize,
        imageIndices: List<Int>
    ): List<ScrapOptionData> {
        val gap = computeGap(calculatedSpacing.sortedImageSizes.size, collageSize)
        val scrapLayouts = Array(calculatedSpacing.sortedImageSizes.size) {ScrapOptionData.EMPTY}
        // Begins as a zero-size rect at the canvas centre and is widened to enclose each placed
        // photo.
        val canvasSize = RectF(collageSize.width * .5f, collageSize.height * .5f, collageSize.width * .5f, collageSize.height * .5f)

        val firstRowPhotos = calculatedSpacing.sortedImageSizes.size - calculatedSpacing.sortedImageSizes.size / 2
        // computeSpacing measured the first ceil(n/2) photos as its second row, so that row's
        // offset leads the photos placed first here.
        var firstRowOffset = calculatedSpacing.startBottomLeft
        var secondRowOffset = calculatedSpacing.startTopLeft
        calculatedSpacing.sortedImageSizes.forEachIndexed { index, size ->
            val centerX: Float
            val centerY: Float
            if (index < firstRowPhotos) {
                if (axis == Axis.X) {
                    centerX = firstRowOffset + size.width / 2
                    firstRowOffset += size.width + gap
                    // The first row starts half a gap past the centre line. With a height of 800,
                    // a gap of 32 and a photo 200 tall, the centre is 400+16+100 = 516, so the
                    // photo spans 416 to 616.
                    centerY = collageSize.height * .5f + gap / 2 + size.height / 2
                } else {
                    centerY = firstRowOffset + size.height / 2
                    firstRowOffset += size.height + gap
                    centerX = collageSize.width * .5f + gap / 2 + size.width / 2
                }
            } else {
                if (axis == Axis.X) {
                    centerX = secondRowOffset + size.width / 2
                    secondRowOffset += size.width + gap
                    // The second row ends half a gap before the centre line. The same 200-tall
                    // photo gets a centre of 400-16-200+100 = 284 and spans 184 to 384, leaving
                    // one gap between the rows.
                    centerY = collageSize.height * .5f - gap / 2 - size.height + size.height / 2
                } else {
                    centerY = secondRowOffset + size.height / 2
                    secondRowOffset += size.height + gap
                    centerX = collageSize.width * .5f - gap / 2 - size.width + size.width / 2
                }
            }

            canvasSize.left = minOf(centerX - size.width/2f, canvasSize.left)
            canvasSize.top = minOf(centerY - size.height/2f, canvasSize.top)
            canvasSize.right = maxOf(centerX + size.width/2f, canvasSize.right)
            canvasSize.bottom = maxOf(centerY + size.height/2f, canvasSize.bottom)

            // The entry is written at the photo's input index, and z is that index plus one, so
            // stacking follows input order rather than size order.
            scrapLayouts[imageIndices[index]] = ScrapOptionData(
                angleInRadians = 0f,
                aspectRatio = size.aspectRatio,
                center = listOf(centerX, centerY),
                z = imageIndices[index] + 1,
                size = listOf(size.width.toFloat(), size.height.toFloat()),
                scale = 1.0f
            )

        }
        return scrapLayouts.toList()
    }

    companion object

}
