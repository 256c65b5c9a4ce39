/*
 * Adds a two-line text title to a collage, styled with a randomly chosen font pairing and, when a
 * swatch is given, a random light or dark color theme. prepareCollage first sets the background
 * color, then fetches the font bundles, picks one pairing and builds one transparent-background
 * text scrap per line. Once both typefaces load, it measures, colors and positions the scraps and
 * adds them to the collage. The theme is picked once per call and passed down, so the background
 * and text colors always come from the same Theme.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import android.graphics.Color
import android.graphics.Typeface
import app.text.TextScrapFactory
import com.garviria.common.CBAlignment
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.util.settings
import com.garviria.renrenex.imageanalyzer.Swatch
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.typeface.source.BundleProvider
import com.garviria.typeface.source.FontRepository
import com.garviria.util.ServiceLocator.Companion.get
import com.garviria.util.TextMeasureUtil
import com.garviria.util.rxutil.subscribeIoSingle
import fonts.PcFontPairing
import io.reactivex.Single
import java.util.Locale
import kotlin.Pair
import kotlin.collections.random
import kotlin.random.Random
import ui.color.ArgbColor

/**
 * normalizedTargetPlacement is a rectangle in 0..1 collage units that is multiplied by the collage
 * size before use. textToSlotFitRatio shrinks the box the text is scaled to fit inside it.
 */
class FastModeTextDecorator(
    private val normalizedTargetPlacement: CBRectF?,
    private val textToSlotFitRatio: Float,
    private val collageOption: LayoutOption? = null,
    private val swatch: Swatch? = null,
    private val inputText: String = "LIFE IS\nBeautiful",
    private val alignmentSide: CBAlignment = CBAlignment.Center,
) : CollageProcessor {
    override fun prepareCollage(collage: Collage): Single<Collage> {
        // Picked once so that applyTheme and applyColors, which each rebuild the Theme, use
        // matching colors.
        val theme = if (Random.nextBoolean()) ThemeType.LIGHT else ThemeType.DARK
        return Single
            // set the theme color to the background
            .fromCallable {
                applyTheme(collage, theme)
            }
            // retrieve all available font pairings
            .flatMap {
                bundleProvider.getFontBundles()
            }
            // randomly pick a font pairing and apply it to the text collage
            .flatMap { fontPairings ->
                buildTextCollage(collage, fontPairings, theme)
            }
    }

    /** builds the text scraps and adds them to the collage */
    private fun buildTextCollage(
        collage: Collage,
        fontPairings: List<PcFontPairing>,
        themeType: ThemeType,
    ): Single<Collage> {
        // user input text is split into two based on the line separator
        val textLineIndex = inputText.indexOfFirst { it == '\n' }
        // With no line break in the input or no pairings available, the collage is returned
        // unchanged and no scraps are added. Only the first newline splits the text.
        if (textLineIndex == -1 || fontPairings.isEmpty()) {
            return Single.just(collage)
        }
        // randomly pick a font pairing
        val fontPairing = fontPairings.random()

        // build text model 1 and apply the font pairing
        val text1 = inputText.substring(0, textLineIndex).run {
            // Upper-casing applies only to the first line and uses Locale.ROOT, so the result does
            // not depend on the device language.
            if (fontPairing.isFont1AllCaps) uppercase(Locale.ROOT) else this
        }
        val textModel1 = textScrapFactory.createScrap(100, 0).apply {
            textModel = textModel.copy(backgroundColor = TexturableColor.SolidColor(Color.TRANSPARENT))
            // The first line uses fonts[0] and the second uses fonts[1], so the pairing must hold
            // at least two fonts.
            textModel.font.fontName = fontPairing.fonts[0].name
            setText(text1)
        }

        // build text model 2 and apply the font pairing
        val text2 = inputText.substring(textLineIndex + 1)
        val textModel2 = textScrapFactory.createScrap(100, 0).apply {
            textModel = textModel.copy(backgroundColor = TexturableColor.SolidColor(Color.TRANSPARENT))
            textModel.font.fontName = fontPairing.fonts[1].name
            setText(text2)
        }

        // make a mark in LayoutOption if possible
        collageOption?.let {
            // The pairing identifier is stored under "FontPairing" before the typefaces load, so
            // it is recorded even if loading later fails.
            applyFontPairing(it, fontPairing)
        }

        // Measuring, coloring and layout wait for both typefaces, because text size depends on the
        // loaded typeface.
        return Single.zip(
            fontRepository.loadTypefaceByName(fontPairing.fonts[0].name),
            fontRepository.loadTypefaceByName(fontPairing.fonts[1].name)
        ) { typeface1: Typeface, typeface2: Typeface ->
            // measure the size of the texts
            updateSize(textModel1, typeface1)
            updateSize(textModel2, typeface2)

            // apply contrasting colors based on the theme type
            applyColors(textModel1, textModel2, themeType, fontPairing.isFont1Thinner)

            // apply the relative position and scale for each text model based on the
            // target ratio
            layoutModels(collage, collage.size, textModel1, textModel2, fontPairing.isBoxLayout)

            // add the text scraps to the collage
            collage.addScrap(textModel1)
            collage.addScrap(textModel2)
            collage
        }.subscribeIoSingle()
    }

    /**
     * Places both scraps as centered lines stacked around one anchor point, with the scaled
     * padding as the gap between them. The second line may be enlarged to match the first line's
     * width.
     */
    private fun layoutModels(
        collage: Collage,
        collageSize: CBSize,
        model1: TextScrapModel,
        model2: TextScrapModel,
        isBoxLayout: Boolean,
    ) {
        // The anchor is the placement center in pixels. Without a placement it is a sampled point
        // scaled from normalized coordinates, or the collage center if sampling yields nothing.
        val collageCenter = normalizedTargetPlacement?.let { area ->
            val centerX = collageSize.width * area.centerX()
            val centerY = collageSize.height * area.centerY()
            CBPointF(centerX, centerY)
        } ?: run {
            StickerDecorator.sample(collage, 1).firstOrNull()
                ?.scale(collageSize.width.toFloat(), collageSize.height.toFloat())
                ?: CBPointF(collageSize.width * 0.5f, collageSize.height * 0.5f)
        }

        // In box layout, the second line is scaled so its width equals the first line's. For
        // example, widths 400 and 200 give a factor of 2. A zero second width keeps the factor at
        // 1 and avoids dividing by zero.
        val box2ExtraWidthTimesToBoxWidth = if (isBoxLayout && model2.width > 0) {
            model1.width / model2.width.toFloat()
        } else {
            1f
        }

        val totalHeight = model1.height + model2.height * box2ExtraWidthTimesToBoxWidth
        // The gap between the lines is 10% of the combined (factor-adjusted) height.
        val padding = 0.1f * totalHeight

        // Without a placement, the text keeps its measured size.
        var scaleToFit = 1f
        if (normalizedTargetPlacement != null) {
            // The margin is 5% of the placement height in pixels and is taken off both the width
            // and the height.
            val leftAndRightMargin = 0.05f * collageSize.height * normalizedTargetPlacement.height
            val totalWidthWithMargin =
                collageSize.width * normalizedTargetPlacement.width - 2 * leftAndRightMargin
            val totalHeightWithMargin =
                collageSize.height * normalizedTargetPlacement.height - 2 * leftAndRightMargin

            val maxToFitWidth = totalWidthWithMargin * textToSlotFitRatio
            val maxToFitHeight = totalHeightWithMargin * textToSlotFitRatio

            val maxWidth = maxOf(model1.width.toFloat(), model2.width * box2ExtraWidthTimesToBoxWidth)
            val maxHeight = totalHeight + padding

            // Example: for a 1000x1000 collage, a 0.8x0.5 placement and a ratio of 0.9, the margin
            // is 25 and the fit box is 675x405. Lines of 400x100 and 200x50 in box layout give a
            // factor of 2, a total height of 200, padding of 20 and a max width of 400. The scale
            // is min(675/400, 405/220), which is 1.6875.
            scaleToFit = minOf(maxToFitWidth / maxWidth, maxToFitHeight / maxHeight)
        }

        val (paddingToCenterX, paddingToCenterY) = computePadding(
            collageSize,
            model1,
            model2,
            padding,
            scaleToFit,
            box2ExtraWidthTimesToBoxWidth,
        )
        val scaledPadding = padding * scaleToFit

        // Point values are line centers. The top line sits half its scaled height plus half the
        // gap above the anchor, so its bottom edge ends half a gap above the anchor.
        val topTextSize = collageCenter.copy(
            x = collageCenter.x + paddingToCenterX,
            y = collageCenter.y + paddingToCenterY - (model1.height * scaleToFit + scaledPadding) * 0.5f,
        )
        // The z values are taken from the scrap count before either scrap is added, so the two
        // lines sit just above the existing scraps, in order.
        model1.positioning = CBPositioning(
            point = topTextSize,
            rotateInRadians = 0f,
            scale = scaleToFit,
            z = collage.scraps.size + 1,
        )

        val bottomTextCenter = collageCenter.copy(
            x = collageCenter.x + paddingToCenterX,
            y = collageCenter.y + paddingToCenterY + (model2.height * box2ExtraWidthTimesToBoxWidth * scaleToFit + scaledPadding) * 0.5f,
        )

        model2.positioning = CBPositioning(
            point = bottomTextCenter,
            rotateInRadians = 0f,
            scale = scaleToFit * box2ExtraWidthTimesToBoxWidth,
            z = collage.scraps.size + 2,
        )
    }

    /**
     * Compute the padding to offset top and bottom text to match the alignment.
     * @return first is horizontal padding, and second is vertical padding
     */
    private fun computePadding(
        collageSize: CBSize,
        model1: TextScrapModel,
        model2: TextScrapModel,
        paddingBetweenText: Float,
        scaleToFit: Float,
        box2ExtraWidthTimesToBoxWidth: Float,
    ): Pair<Float, Float> {
        val fallbackPadding = 0f to 0f
        val placement = normalizedTargetPlacement
        // Center alignment, or no placement, means no offset from the anchor.
        if (alignmentSide == CBAlignment.Center || placement == null) {
            return fallbackPadding
        }
        val totalHeight = model1.height + model2.height * box2ExtraWidthTimesToBoxWidth + paddingBetweenText
        val areaHeight = collageSize.height * placement.height
        val verticalMargin = 0.05f * collageSize.height

        // This is the free space above and below the scaled text block inside the placement.
        // Example: an area of 500 with a block of 300 gives 100, and a margin of 50 gives -50 for
        // Top and +50 for Bottom. If the free space is smaller than the margin, the offset is 0.
        val topAndBottomPadding = (areaHeight - totalHeight * scaleToFit) * 0.5f
        val verticalPadding = when (alignmentSide) {
            CBAlignment.Top -> minOf(0f, verticalMargin - topAndBottomPadding)
            CBAlignment.Bottom -> maxOf(0f, topAndBottomPadding - verticalMargin)
            else -> 0f
        }

        val totalWidth = collageSize.width * placement.width
        // Horizontal offsets follow the same rule, using the widest line and a margin of 5% of the
        // collage height.
        val horizontalMargin = 0.05f * collageSize.height
        val maxWidth = maxOf(model1.width.toFloat(), model2.width * box2ExtraWidthTimesToBoxWidth)
        val leftAndRightPadding = (totalWidth - maxWidth * scaleToFit) * 0.5f
        val horizontalPadding = when (alignmentSide) {
            CBAlignment.Left -> minOf(0f, horizontalMargin - leftAndRightPadding)
            CBAlignment.Right -> maxOf(0f, leftAndRightPadding - horizontalMargin)
            else -> 0f
        }
        return horizontalPadding to verticalPadding
    }

    private fun applyTheme(
        collage: Collage,
        theme: ThemeType,
    ) {
        // Without a swatch there is no theme, and the background is left as it was.
        val createdTheme = createTheme(theme) ?: return
        collage.background = Background.fromColor(createdTheme.backgroundColor.value, settings.getDefaultBackground())
    }

    private fun createTheme(themeType: ThemeType): Theme? {
        swatch ?: return null
        // LIGHT puts text in the light muted and muted colors on a dark vibrant background. DARK
        // uses a light muted background with dark vibrant and dark muted text.
        return when (themeType) {
            ThemeType.LIGHT -> Theme(
                backgroundColor = swatch.darkVibrantColor,
                boldTextColor = swatch.lightMutedColor,
                thinTextColor = swatch.mutedColor,
            )
            ThemeType.DARK -> Theme(
                backgroundColor = swatch.lightMutedColor,
                boldTextColor = swatch.darkVibrantColor,
                thinTextColor = swatch.darkMutedColor,
            )
        }
    }

    private fun applyFontPairing(
        collageOption: LayoutOption,
        fontPairing: PcFontPairing,
    ) {
        // The key is a fixed string, so a second call on the same option passes the same key
        // again.
        collageOption.putDecoration("FontPairing", fontPairing.identifier)
    }

    private fun applyColors(
        textModel1: TextScrapModel,
        textModel2: TextScrapModel,
        themeType: ThemeType,
        font1Thinner: Boolean,
    ) {
        val theme = createTheme(themeType) ?: return

        val textColor1: ArgbColor
        val textColor2: ArgbColor
        // The thinner font gets the theme's thin color and the other font gets the bold color.
        // Model 1 always carries fonts[0].
        if (font1Thinner) {
            textColor1 = theme.thinTextColor
            textColor2 = theme.boldTextColor
        } else {
            textColor1 = theme.boldTextColor
            textColor2 = theme.thinTextColor
        }

        textModel1.textModel = textModel1.textModel
            .copy(color = TexturableColor.SolidColor(textColor1.value))
        textModel2.textModel = textModel2.textModel
            .copy(color = TexturableColor.SolidColor(textColor2.value))
    }

    /**
     * Stores the unscaled text size at the font's point size. The height comes from the
     * single-line bounds and the width from measureWidth. layoutModels depends on these values
     * being set first.
     */
    private fun updateSize(textModel: TextScrapModel, typeface: Typeface) {
        val model = textModel.textModel
        val textBound = TextMeasureUtil.measureSingleLine(
            text = model.text,
            textSizeInPx = model.font.pointSize,
            letterSpacing = model.kerning,
            typeface = typeface
        )

        val width = TextMeasureUtil.measureWidth(
            text = model.text,
            textSizeInPx = model.font.pointSize,
            letterSpacing = model.kerning,
            typeface = typeface
        )

        // This size replaces whatever size the factory gave the scrap when it was created.
        textModel.size = CBSizeF(width, textBound.height().toFloat())
    }

    private enum class ThemeType {
        LIGHT, DARK,
    }

    private data class Theme(
        val backgroundColor: ArgbColor,
        val boldTextColor: ArgbColor,
        val thinTextColor: ArgbColor,
    )

    /**
     * These are resolved from the service locator when the decorator is constructed, so they must
     * be registered before any instance is created.
     */
    private val textScrapFactory: TextScrapFactory = get()
    private val bundleProvider: BundleProvider = get()
    private val fontRepository: FontRepository = get()

    companion object
}
