/*
 * Models a harmony template as sectors of the hue circle and scores how far image colors fall from
 * them. fit runs a Brent search over rotations in the bracket 0 to 2π using computeLoss.
 * computeLoss flattens the pixel grids into hue, chroma and alpha lists for computeWeightedLoss.
 * halfWidth and coverage are set at construction; rotate changes only centers, so they stay valid.
 */
package harmony

import color.HSVColor
import color.LCHColor
import kotlin.math.PI
import app.color.optimize.BrentSearch
import app.color.optimize.ColorUtils

class HarmonyTemplate(private var name: String, private var sectors: List<Sector>) {

    private var halfWidth = computeHalfWidth()
    /**
     * For X type, two 1.6336281 rad sectors give a halfWidth of about 0.8168 and a coverage of
     * 3.2673 / 6.2832 ≈ 0.52.
     */
    private var coverage = computeCoverage()

    fun fit(
        hsvImages: List<List<List<HSVColor>>>,
        lchImages: List<List<List<LCHColor>>>,
        maxIterations: Int = 10,
    ): HarmonyResult {
        val (bestRotation, loss) = findBestRotation(hsvImages, lchImages, maxIterations)
        // HarmonyResult rotates the template it is given, so it gets a copy, not this shared one.
        return HarmonyResult(HarmonyTemplate(name, sectors), loss, bestRotation)
    }

    fun findBestRotation(
        hsvImages: List<List<List<HSVColor>>>,
        lchImages: List<List<List<LCHColor>>>,
        maxIterations: Int,
    ): Pair<Float, Float> {
        val result = BrentSearch.search(
            f = { rotation: Float ->
                computeLoss(hsvImages, lchImages, rotation)
            },
            bracket = Pair(0f, 2 * PI.toFloat()),
            maxiter = maxIterations
        )
        // x goes through normalizeAngle so the rotation is reported in the same form as the sector
        // centers.
        return Pair(ColorUtils.normalizeAngle(result.x), result.fval)
    }

    fun computeLoss(
        hsvImages: List<List<List<HSVColor>>>,
        lchImages: List<List<List<LCHColor>>>,
        rotation: Float,
    ): Float {
        // The HSV and LCH grids must match in shape and order, because chroma and alpha are paired
        // with hue by index.
        val hueArray = hsvImages.flatten().flatten().map { it.h }
        val chromaArray = lchImages.flatten().flatten().map { it.c }
        val alphaArray = hsvImages.flatten().flatten().map { it.alpha }
        return computeWeightedLoss(hueArray, chromaArray, alphaArray, rotation)
    }

    fun computeWeightedLoss(
        hueArray: List<Float>,
        chromaArray: List<Float>,
        alphaArray: List<Float>,
        rotation: Float,
    ): Float {
        val rotatedSectors = sectors.map { it.rotated(rotation) }
        var sum = 0f
        var usedAlpha = 0f
        hueArray.forEachIndexed { i, h ->
            val hueRadian = h * 2 * PI.toFloat()
            val chroma = chromaArray[i]
            val alpha = alphaArray[i]
            // Near-transparent pixels add nothing to either the sum or the normalizing weight.
            if (alpha <= 0.01f) return@forEachIndexed
            usedAlpha += alpha
            // Nearly gray colors get a fixed penalty regardless of hue.
            if (chroma < 0.05f) {
                sum += alpha * halfWidth * 0.5f
                return@forEachIndexed
            }
            val distances = rotatedSectors.map { it.distanceTo(hueRadian) }
            var min = distances.min()
            val nearest = distances.indexOf(min)
            // Within half the nearest sector's width, the distance is scaled by the template's coverage.
            if (min <= rotatedSectors[nearest].angle / 2f) min *= coverage
            // Weighting by chroma makes vivid off-template hues cost more than muted ones.
            sum += min * chroma * alpha
        }
        // The result is the alpha-weighted mean of the per-pixel losses.
        return sum / usedAlpha
    }

    fun rotate(radian: Float) {
        // This builds a new list rather than editing the old one, but it still mutates this
        // template's state.
        sectors = sectors.map { it.rotated(radian) }
    }


    private fun computeHalfWidth(): Float {
        return sectors.maxOf { it.angle } / 2f
    }

    private fun computeCoverage(): Float {
        return sectors.fold(0f) { a, b -> a + b.angle } / (2f * PI.toFloat())
    }

}
