/*
 * Ranks candidate background colors against a photo with three filters, each of which can clear a
 * candidate's isSelected flag, and then orders the candidates by harmony loss. rankBackgrounds
 * turns each bitmap into RGB, HSV and LCH grids and wraps each color in a ColorSwatchState. It
 * passes that one list through scoreLch, scoreLchPercent and scoreHsv in turn, and each stage
 * writes its metrics into the same objects and returns the same list. The filters here only ever
 * set isSelected to false, so a candidate rejected early stays rejected.
 */
package app.background

import android.graphics.Bitmap
import app.color.optimize.ColorUtils
import app.palette.BackgroundColorInfo
import app.palette.ColorSwatchState
import color.HSVColor
import color.LCHColor
import color.toHSVGrid
import color.toLCHGrid
import color.toRGBGrid
import harmony.HarmonyMatcher
import harmony.HarmonyResult

class BackgroundScorer() {

    /**
     * Every hue entry gets alpha 1, so the harmony model weighs all of the background's hues
     * equally.
     */
    private fun scoreBackground(
        model: HarmonyResult,
        background: BackgroundColorInfo
    ): Float =
        model.evaluate(
            hueArray = background.hueArray,
            chromaArray = background.chromaArray,
            alphaArray = Array(background.hueArray.size) { 1f }.toList()
        )

    private fun scoreLch(
        images: List<List<List<LCHColor>>>,
        scores: List<ColorSwatchState>,
        range: ScoreRange
    ): List<ColorSwatchState> {
        // Photo chroma is the sum of the per-image means, which for the single photo from
        // recommendBackgrounds is that image's mean. The error is swatch minus photo: 50 - 30 = 20
        // stays inside WideRange (-35..27), while 60 - 30 = 30 deselects.
        val meanChroma = images.map { ColorUtils.meanChroma(it) }
        val chrominance = meanChroma.sum()

        scores.forEach { score ->
            val colorChroma = score.content.meanChroma
            val chromaticityError = colorChroma - chrominance
            score.photoMeanChromaticity = chrominance
            score.chromaticityError = chromaticityError
            if (chromaticityError !in range.range) {
                score.isSelected = false
            }
        }

        return scores
    }

    private fun scoreHsv(
        hsvImages: List<List<List<HSVColor>>>,
        lchImages: List<List<List<LCHColor>>>,
        scores: List<ColorSwatchState>
    ): List<ColorSwatchState> {
        // One harmony model is matched to the photos and reused for every candidate; a loss
        // outside TightRange (0..0.2) deselects the candidate.
        val model = HarmonyMatcher.bestMatch(hsvImages, lchImages)
        val range = ScoreRange.TightRange

        scores.forEach { score ->
            val harmony = scoreBackground(model, score.content)
            score.colorHarmonyLoss = harmony
            if (harmony !in range.range) {
                score.isSelected = false
            }
        }

        return scores
    }

    private fun scoreLchPercent(
        images: List<List<List<LCHColor>>>,
        scores: List<ColorSwatchState>,
        range: ScoreRange
    ): List<ColorSwatchState> {
        val conversionFactor = 100f
        val errorTolerance = ScoreConfig.minScore

        val meanLightness = images.map { ColorUtils.meanLightness(it) }
        // Lightness is summed over the images and divided by 100, so a mean of 4 gives 0.04. That
        // is at or below minScore (0.05), so a very dark photo is judged against LooseRange
        // (5..12) instead of the range passed in.
        val luminance = meanLightness.sum() / conversionFactor
        val chosenRange = if (luminance <= errorTolerance) {
            ScoreRange.LooseRange
        } else {
            range
        }
        scores.forEach { score ->
            val colorLightness = score.content.meanLightness
            val lightnessContrastRatio = ColorUtils.contrastRatio(
                luminance,
                colorLightness
            )
            score.photoMeanLightness = luminance
            score.contrastRatioLightness = lightnessContrastRatio
            if (lightnessContrastRatio !in chosenRange.range) {
                score.isSelected = false
            }
        }

        return scores
    }

    private fun rankBackgrounds(
        photos: List<Bitmap>,
        colors: List<BackgroundColorInfo>
    ): List<ColorSwatchState> {
        val rgbImages = photos.map { it.toRGBGrid() }
        val hsvImages = rgbImages.map { it.toHSVGrid() }
        val lchImages = rgbImages.map { it.toLCHGrid() }

        val candidates = colors.map { ColorSwatchState(it) }
        val lossBoundScores = scoreLch(
            images = lchImages,
            scores = candidates,
            range = ScoreRange.WideRange
        )
        val filteredScores = scoreLchPercent(
            images = lchImages,
            scores = lossBoundScores,
            range = ScoreRange.MidRange
        )
        val organizedScores = scoreHsv(
            hsvImages = hsvImages,
            lchImages = lchImages,
            scores = filteredScores
        )
        // Sorts by ascending harmony loss; groupBy keeps that order within each group and puts
        // selected swatches ahead of rejected ones. For example, selected losses [0.1, 0.05] and
        // rejected [0.01] come out as 0.05, 0.1, 0.01.
        return organizedScores.sortedWith(ScoreComparator())
            .groupBy { it.isSelected }
            .let { (it[true] ?: emptyList()) + (it[false] ?: emptyList()) }
    }


    fun recommendBackgrounds(
        photo: Bitmap,
        backgrounds: List<BackgroundColorInfo>
    ): List<ColorSwatchState> = rankBackgrounds(listOf(photo), backgrounds)


    class ScoreComparator : Comparator<ColorSwatchState> {
        override fun compare(o1: ColorSwatchState, o2: ColorSwatchState): Int =
            compareValues(o1.colorHarmonyLoss, o2.colorHarmonyLoss)
    }

    companion object {

    }
}
