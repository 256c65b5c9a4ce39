/*
 * Adds a text scrap holding inputText to a collage. layoutText builds the scrap and gives it the
 * swatch color if one is set. Once the factory's font has loaded, it measures the text with that
 * typeface to size the scrap, places it and adds it to the collage inside the returned Single.
 * computePositioning puts the text at the center of the normalized target rectangle if one is
 * given. Without one it falls back to a point sampled by StickerDecorator, then to the collage
 * center, and it scales the text to fit only when a target is given.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.renrenex.imageanalyzer.Swatch
import com.garviria.typeface.source.FontRepository
import com.garviria.util.ServiceLocator
import com.garviria.util.TextMeasureUtil
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import app.text.TextScrapFactory

class TextDecorator(
    private val normalizedTargetPlacement: CBRectF?,
    private val swatch: Swatch? = null,
    private val inputText: String = "Hello World!",
    ) : CollageProcessor {
    companion object

    private val textScrapFactory = ServiceLocator.get<TextScrapFactory>()
    private val fontRepository = ServiceLocator.get<FontRepository>()


    init {
        // The font load starts at construction, and its result is ignored here.
        fontRepository.loadTypefaceByName(textScrapFactory.getFont()).subscribe()
    }

    private fun layoutText(collage: Collage): Single<Collage> {
        val textScrap = textScrapFactory.createScrap(100, 0)
            .apply {
                textModel = textModel.copy(backgroundColor = TexturableColor.SolidColor(0))
                setText(inputText)
                // Text containing a line break is centered; single-line text keeps the factory's
                // alignment.
                if (inputText.contains("\n")) {
                    textModel = this.textModel.copy(alignment = "center")
                }
            }

        return fontRepository.loadTypefaceByName(textScrapFactory.getFont())
            .map { typeface ->
                // Change text color based on the given swatch
                val customFontColor = swatch?.color?.value?.let { hue ->
                    textScrap.textModel.copy(color = TexturableColor.SolidColor(hue))
                } ?: textScrap.textModel

                val textBound =
                    TextMeasureUtil.measureMultiLine(customFontColor.text, customFontColor.font.pointSize, customFontColor.kerning, typeface)

                // Size is assigned first, and computePositioning then reads the scrap's width and
                // height to derive the scale.
                textScrap.apply {
                    textModel = customFontColor
                    size = CBSizeF(textBound.width().toFloat(), textBound.height().toFloat())
                    val collageSize = collage.size
                    positioning = computePositioning(collage, collageSize, textScrap, normalizedTargetPlacement)
                }.run(collage::addScrap)

                collage
            }
            .subscribeIoSingle()
    }

    private fun computePositioning(
        collage: Collage,
        collageSize: CBSize,
        model: TextScrapModel,
        normalizedTargetPlacement: CBRectF?
    ): CBPositioning {
        // A target centered at (0.5, 0.25) on a 1000 by 800 collage gives the point (500, 200).
        // sample works on normalized values, so its result is scaled by the collage size.
        val point =
            normalizedTargetPlacement
                ?.let {
                    CBPointF(
                        collageSize.getWidth() * it.centerX(),
                        collageSize.getHeight() * it.centerY()
                    )
                }
                ?: StickerDecorator.sample(collage, 1).firstOrNull()
                    ?.scale(collageSize.getWidth().toFloat(), collageSize.getHeight().toFloat())
                ?: CBPointF(collageSize.getWidth() * 0.5f, collageSize.getHeight() * 0.5f)

        // Without a target rectangle the text keeps a scale of 1 at its measured size.
        val scale = normalizedTargetPlacement?.let {
            // TEXT rect size
            val paddingXPt = model.textModel.font.pointSize * 0.33f
            val paddingYPt = model.textModel.font.pointSize * 0.15f
            val paddingX = 10f + paddingXPt
            val paddingY = paddingYPt

            val targetWidth = collageSize.getWidth() * it.width
            val targetHeight = collageSize.getHeight() * it.height
            // The margin is the larger of 4% of the target's shorter side and half the text
            // height, then doubled. Worked case: point size 40, target 500 by 160, text 300 by 60.
            // paddingX is 23.2, paddingY is 6 and margin is 60, so the width fit is 500/406.4 ≈
            // 1.23 and the height fit is 160/132 ≈ 1.21. The smaller value, 1.21, wins.
            val margin = Math.max(0.04f * Math.min(targetWidth, targetHeight), model.height * 0.5f) * 2

            Math.min(
                targetWidth / (model.width + paddingX * 2 + margin),
                targetHeight / (model.height + paddingY * 2 + margin)
            )
        } ?: 1f

        // Rotation is 0, and z is one more than the scrap count taken before this text is added.
        return CBPositioning(point, 0f, scale, collage.scraps.size + 1)
    }

    override fun prepareCollage(collage: Collage): Single<Collage> = layoutText(collage)
}
