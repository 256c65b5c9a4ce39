/*
 * Picks, from a fixed set of hue-harmony templates, the one that best fits the given images. Each
 * template is fitted separately by searching its rotation for the lowest loss. The result with the
 * smallest loss wins.
 */
package harmony

import color.HSVColor
import color.LCHColor
import kotlin.math.PI

object HarmonyMatcher {

    /**
     * Centers and angles are in radians. Center is a hue position before rotation and angle is the
     * sector's full width. A zero angle leaves a single hue direction with no tolerance band.
     */
    private val templates = listOf<HarmonyTemplate>(
        HarmonyTemplate(
            name = "L type",
            sectors = listOf(
                Sector(center = 0f, angle = PI.toFloat() / 10f),
                Sector(center = 1.5707964f, angle = 1.3823009f),
            ),
        ),
        HarmonyTemplate(
            name = "Y type",
            sectors = listOf(
                Sector(center = 0f, angle = 1.6336281f),
                Sector(center = PI.toFloat(), angle = 0f),
            ),
        ),
        HarmonyTemplate(
            name = "X type",
            sectors = listOf(
                Sector(center = 0f, angle = 1.6336281f),
                Sector(center = PI.toFloat(), angle = 1.6336281f),
            ),
        ),
        HarmonyTemplate(
            name = "Complementary",
            sectors = listOf(
                Sector(center = 0f, angle = 0f),
                Sector(center = PI.toFloat(), angle = 0f),
            ),
        ),
        HarmonyTemplate(
            name = "Split complementary",
            sectors = listOf(
                Sector(center = 0f, angle = 0f),
                Sector(center = 2.6179938f, angle = 0f),
                Sector(center = 3.6651914f, angle = 0f),
            ),
        ),
    )

    fun bestMatch(
        hsvImages: List<List<List<HSVColor>>>,
        lchImages: List<List<List<LCHColor>>>,
    ): HarmonyResult {
        // The list is non-empty, so the !! cannot fail here, and on a tie the first template in
        // list order is kept.
        return templates
            .map { it.fit(hsvImages, lchImages) }
            .minByOrNull { it.loss }!!
    }
}
