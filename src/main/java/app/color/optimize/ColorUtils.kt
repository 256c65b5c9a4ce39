package app.color.optimize

import app.util.positiveFloatMod
import color.LCHColor
import color.columnCount
import color.rowCount
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

object ColorUtils {

    /**
     * compute contrast_ratio giving to light value
     *
     * @return contract_ratio >= 1
     *
     */
    @JvmStatic
    fun contrastRatio(light1: Float, light2: Float): Float {
        val lMax = if (light1 > light2) {
            light1
        } else {
            light2
        }
        val lMin = if (light1 > light2) {
            light2
        } else {
            light1
        }
        // The 0.05 offsets keep the ratio finite at zero lightness; e.g. 1 and 0 give 1.05 / 0.05
        // = 21.
        return (lMax + 0.05f) / (lMin + 0.05f)
    }

    /**
     * calculate the mean chroma of image
     * IMPORTANT: ignore transparent colors
     *
     * @param lchImage LCHImage
     * @return mean chroma of the image
     */
    @JvmStatic
    fun meanChroma(lchImage: List<List<LCHColor>>): Float {
        var n = 0.0f
        var y = 0.0f
        var alphaSum = 0.0f
        for (row in lchImage) {
            for (pixel in row) {
                val chroma: Float = pixel.c
                // Near-grey pixels (chroma <= 5) and near-transparent pixels (alpha <= 0.01) are
                // skipped and not counted in n.
                if (chroma <= 5.0f || pixel.alpha <= 0.01f) {
                    continue
                }
                n += 1
                alphaSum += pixel.alpha
                y += chroma * pixel.alpha
            }
        }
        // Fraction of all pixels that were counted. For example, 50 of 1000 gives 0.05, and then
        // the fixed 5.0 is returned instead of the mean.
        val portion: Float = n / (lchImage.rowCount() * lchImage.columnCount())
        return if (portion <= 0.1f) {
            5.0f
        } else {
            // Alpha-weighted mean over the counted pixels only.
            y / alphaSum
        }
    }

    /**
     * calculate the alpha weighted mean hue angle of image
     * IMPORTANT: ignore transparent colors
     *
     * @param lchImage LCHImage
     * @return mean of the image
     */
    @JvmStatic
    fun meanHue(lchImage: List<List<LCHColor>>): Float {
        // TODO: handle great dispersion of hue
        var ySin = 0.0f
        var yCos = 0.0f
        var alphaSum = 0.0f
        for (row in lchImage) {
            for (pixel in row) {
                if (pixel.alpha <= 0.01f) {
                    continue
                }
                alphaSum += pixel.alpha
                // LCHColor.h is in degrees; sin and cos take radians.
                val hueRadian = pixel.h * (PI.toFloat() / 180f)
                ySin += sin(hueRadian) * pixel.alpha
                yCos += cos(hueRadian) * pixel.alpha
            }
        }

        // Back to degrees in [0, 360), the unit of the hues read above.
        return normalizeAngle(atan2(ySin, yCos)) * (180f / PI.toFloat())
    }

    /**
     * Difference betwwen angle (least diff of two direction) in radians
     *
     * @param radian1 angle represented by radian
     * @param radian2 angle represented by radian
     * @return difference
     */
    @JvmStatic
    fun hueDifference(radian1: Float, radian2: Float): Float {
        val radian1Normalized: Float = normalizeAngle(radian1)
        val radian2Normalized: Float = normalizeAngle(radian2)
        // Both wrapped differences are taken, so the result is the shorter way round; e.g. 0.1 and
        // 6.2 give about 0.18.
        return min(
                normalizeAngle(radian1Normalized - radian2Normalized),
                normalizeAngle(radian2Normalized - radian1Normalized),
            )
    }

    /**
     *
     * @param radian Angle represented by radian
     * @return normalized angle within [0, 2pi)
     */
    @JvmStatic
    fun normalizeAngle(radian: Float): Float {
        return radian.positiveFloatMod(2.0F * PI.toFloat())
    }

    /**
     * calculate the alpha weighted mean lightness (L of LCH, 0..100) of image
     * IMPORTANT: ignore transparent colors
     *
     * @param lchImage LCHImage
     * @return mean lightness of the image, 0 when no pixel is opaque enough
     */
    @JvmStatic
    fun meanLightness(lchImage: List<List<LCHColor>>): Float {
        var y = 0.0f
        var alphaSum = 0.0f
        for (row in lchImage) {
            for (pixel in row) {
                if (pixel.alpha <= 0.01f) {
                    continue
                }
                alphaSum += pixel.alpha
                y += pixel.l * pixel.alpha
            }
        }
        return if (alphaSum == 0.0f) 0.0f else y / alphaSum
    }
}
