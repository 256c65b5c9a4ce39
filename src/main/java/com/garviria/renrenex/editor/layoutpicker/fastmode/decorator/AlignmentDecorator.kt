/*
 * Grows a collage canvas by a fraction of its own size on the side named by extendSide, and
 * rescales the grid's normalized slots so they keep their pixel size and position on the bigger
 * canvas. prepareCollage takes the vertical path for Top or Bottom and the horizontal path for
 * Left or Right. When the new space is added on the Top or Left, free scraps are moved by that
 * amount so they stay lined up with the slots. The collage is changed in place and the same
 * instance is emitted.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import com.garviria.common.CBAlignment
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.util.translateBy
import com.garviria.renrenex.model.collage.Collage
import io.reactivex.Single

class AlignmentDecorator(
    private val extendSide: CBAlignment = CBAlignment.Bottom,
    private val extensionPercentage: Float = 0.3f,
    private val alignExtendEdge: Boolean = true,
) : CollageProcessor {

    companion object

    private fun Collage.extendHorizontally(): Collage {
        val shouldAlignLeft = extendSide == CBAlignment.Left
        val originalWidth = this.width
        // width and originalWidth are the same value here, so with width 1000 and a fraction of
        // 0.3, extendedWidth is 1300 and extendRatio is 1.3.
        val extendedWidth = width + originalWidth * extensionPercentage
        val extendRatio = extendedWidth / originalWidth

        // toInt truncates the new width, while extendRatio keeps the exact fraction, so slots and
        // canvas can differ by less than a pixel.
        this.size = this.size.copy(width = extendedWidth.toInt())
        // Scraps that stick to others or are frozen are not moved.
        if (shouldAlignLeft) {
            this.scraps.filter { scrap ->
                !scrap.isStickingToAnyone && !scrap.isFrozen
            }.forEach { scrap ->
                scrap.translateBy(CBPointF(originalWidth * extensionPercentage, 0f))
            }
        }
        // The offset is in units of the old width: with Left, a slot at originX 0 becomes (0 +
        // 0.3) / 1.3 ≈ 0.23, which is 300 px of 1300; with Right, it stays at pixel 0.
        val alignOffset =
            if (shouldAlignLeft) {
                extensionPercentage
            } else {
                0f
            }
        // Slots are normalized, so rescale them to the widened canvas
        this.grid.setSlots(
            this.grid.slots.map { slot ->
                slot.copyWith(
                    originX = (slot.originX + alignOffset) / extendRatio,
                    widthRatio = slot.widthRatio / extendRatio,
                )
            }.toMutableList(),
        )
        return this
    }

    /**
     * Mirrors extendHorizontally on the y axis, with Top taking the place of Left.
     */
    private fun Collage.extendVertically(): Collage {
        val shouldAlignTop = extendSide == CBAlignment.Top
        val originalHeight = this.height
        val extendedHeight = height + originalHeight * extensionPercentage
        val extendRatio = extendedHeight / originalHeight

        this.size = size.copy(height = extendedHeight.toInt())
        if (shouldAlignTop) {
            this.scraps.filter { scrap ->
                !scrap.isStickingToAnyone && !scrap.isFrozen
            }.forEach { scrap ->
                scrap.translateBy(CBPointF(0f, originalHeight * extensionPercentage))
            }
        }
        // With Top, a slot at originY 0.5 on a 1000 px canvas becomes (0.5 + 0.3) / 1.3 ≈ 0.615,
        // which is 800 px of 1300, the old 500 px moved down by 300.
        val alignOffset =
            if (shouldAlignTop) {
                extensionPercentage
            } else {
                0f
            }

        // Slots are normalized, so rescale them to the heightened canvas
        this.grid.setSlots(
            this.grid.slots.map { slot ->
                slot.copyWith(
                    originY = (slot.originY + alignOffset) / extendRatio,
                    heightRatio = slot.heightRatio / extendRatio,
                )
            }.toMutableList(),
        )
        return this
    }

    override fun prepareCollage(collage: Collage): Single<Collage> {
        // The work runs only when the Single is subscribed, and no scheduler is chosen here.
        return Single.fromCallable {
            collage.let { modCollage ->
                if (extensionPercentage == 0f) {
                    modCollage
                } else if (extendSide == CBAlignment.Top || extendSide == CBAlignment.Bottom) {
                    modCollage.extendVertically()
                } else if (extendSide == CBAlignment.Left || extendSide == CBAlignment.Right) {
                    modCollage.extendHorizontally()
                } else {
                    // Any other alignment value leaves the collage unchanged.
                    modCollage
                }
            }
        }
    }
}
