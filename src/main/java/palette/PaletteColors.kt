/*
 * Runs AndroidX Palette on a bitmap, turns each of its six named swatches that was found into a
 * Swatch, and derives Primary and Secondary colors from those swatch colors. The result lists
 * Primary, Secondary, then the found swatches in fixed order.
 */
package palette

import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import com.garviria.renrenex.imageanalyzer.ColorPalette
import com.garviria.renrenex.imageanalyzer.Swatch
import com.garviria.renrenex.imageanalyzer.SwatchType
import kotlin.math.abs
import ui.color.ArgbColor
import ui.color.HsvColor
import ui.color.colorOf

object PaletteColors {
  fun extractColorScheme(bitmap: Bitmap): ColorPalette {
    val palette = Palette
      .from(bitmap).generate()

    // Each slot stays null when Palette found no such swatch, so the Vibrant-to-DarkMuted order
    // holds until filterNotNull drops the gaps.
    val swatches =
      mutableListOf(
        palette.vibrantSwatch?.toColorSwatch(SwatchType.Vibrant.name),
        palette.lightVibrantSwatch?.toColorSwatch(SwatchType.LightVibrant.name),
        palette.darkVibrantSwatch?.toColorSwatch(SwatchType.DarkVibrant.name),
        palette.mutedSwatch?.toColorSwatch(SwatchType.Muted.name),
        palette.lightMutedSwatch?.toColorSwatch(SwatchType.LightMuted.name),
        palette.darkMutedSwatch?.toColorSwatch(SwatchType.DarkMuted.name)
      )

    // Add in the primary/secondary swatches while computing the results.
    val (primary, secondary) = pickPrimaryAndSecondary(
      swatches.mapNotNull { it?.color }
    )
    // Adding Secondary and then Primary at index 0 gives Primary, Secondary, then the six slots.
    // At least one swatch color must exist, or minBy in pickPrimaryAndSecondary throws on the
    // empty list.
    swatches.add(0, Swatch(SwatchType.Secondary.name, secondary))
    swatches.add(0, Swatch(SwatchType.Primary.name, primary))

    return ColorPalette.fromSwatches(swatches.filterNotNull())
  }

  private fun pickPrimaryAndSecondary(swatchColors: List<ArgbColor>): Pair<ArgbColor, ArgbColor> {
    // Primary color is the one with the lowest red channel after grayscale conversion.
    val grayscaleColors = swatchColors.map {
      it.grayscale()
    }
    val primaryColorIndex = grayscaleColors.withIndex()
      .minBy { it.value.red }
      .index
    val primaryColor = swatchColors[primaryColorIndex]

    // Secondary color is picked by hue distance among colors whose value differs from the primary's.
    val hsvColors = swatchColors.map {
      HsvColor.of(HsvColor.checkHsv(it.toHsv().copyOf(3)))
    }
    val primaryValue = hsvColors[primaryColorIndex].value()
    var valueDifferenceThreshold = .2f
    var closerValueHues = hsvColors.filter {
      abs(it.value() - primaryValue) > valueDifferenceThreshold
    }
    // Lowers the threshold by 0.05 per pass (0.2, 0.15, 0.1, about 0.05) until some color's value
    // differs from the primary's by more than it.
    while (closerValueHues.isEmpty() && valueDifferenceThreshold >= .05f) {
      valueDifferenceThreshold -= .05f
      closerValueHues = hsvColors.filter {
        abs(it.value() - primaryValue) > valueDifferenceThreshold
      }
    }
    if (closerValueHues.isEmpty()) {
      closerValueHues = hsvColors
    }

    var differentHue = hsvColors.first().values
    var largestDiff = Float.MAX_VALUE
    // Despite the name largestDiff, this keeps the candidate with the smallest hueDistance to the
    // primary's hue. Because the test is a strict <, the first candidate wins a tie.
    closerValueHues.forEach {
      val otherColor = it.values
      val hueDiff = HsvColor.FACTORY.hueDistance(
        HsvColor.hue(hsvColors[primaryColorIndex].values),
        HsvColor.hue(otherColor)
      )
      if (hueDiff < largestDiff) {
        differentHue = otherColor
        largestDiff = hueDiff
      }
    }
    // indexOf returns the first HsvColor equal to one rebuilt from the chosen values, so with
    // duplicate colors the earliest swatch is the one used.
    val secondaryColor = swatchColors[hsvColors.indexOf(HsvColor.of(differentHue))]
    return Pair(primaryColor, secondaryColor)
  }

  private fun Palette.Swatch.toColorSwatch(name: String) =
    Swatch(
      name,
      rgb.colorOf(),
      titleTextColor.colorOf(),
      bodyTextColor.colorOf()
    )
}
