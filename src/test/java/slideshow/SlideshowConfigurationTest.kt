/*
 * Plain JUnit tests, with no Robolectric, of SlideshowConfiguration's duration, default value,
 * ratio-to-preset choice and name parsing. The assets helper builds n SlideshowAssets with
 * distinct content URIs, which are never opened.
 */
package slideshow

import com.garviria.common.MediaTime
import com.garviria.renrenex.model.CanvasSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The slideshow's timing and canvas rules: each photo shows for the interval with a 0.3 s
 * transition between two photos, and a ratio picks the first canvas preset it matches.
 */
class SlideshowConfigurationTest {

    private fun assets(count: Int) = List(count) { SlideshowAsset("content://photo/$it") }

    @Test
    fun durationIsEveryIntervalPlusTheTransitionsBetweenPhotos() {
        // Three photos at 1.2 s make 3.6 s, and the two transitions between them add 2 × 0.3 s =
        // 0.6 s, for 4200 ms.
        val config = SlideshowConfiguration(assets = assets(3), interval = 1.2f)
        // Durations are compared in microseconds, so both sides go through MediaTime's conversion.
        assertEquals(MediaTime.MilliSecond(4200).timeInMicro, config.duration.timeInMicro)
        // One photo has no transition, so 2 s gives exactly 2000 ms.
        assertEquals(
            MediaTime.MilliSecond(2000).timeInMicro,
            SlideshowConfiguration(assets = assets(1), interval = 2f).duration.timeInMicro
        )
    }

    @Test
    fun theDefaultConfigurationIsAnEmptySquareWithFades() {
        // The default has no assets, fades between photos and a square aspect ratio of 1.
        val config = SlideshowConfiguration.DEFAULT_CONFIGURATION
        assertFalse(config.hasAssets())
        assertEquals(SlideshowConfiguration.TransitionEffect.Fade, config.transitionEffect)
        assertEquals(1f, config.aspectRatio)
        assertTrue(SlideshowConfiguration(assets = assets(2)).hasAssets())
    }

    @Test
    fun aRatioPicksItsPresetAndAnUnknownRatioIsSquare() {
        // 9/16 maps to the story size and 4/3 to the 4x3 size; 2.5 matches no preset and falls
        // back to the square size.
        assertEquals(CanvasSize.StorySize, SlideshowConfiguration.presetForRatio(9 / 16f))
        assertEquals(CanvasSize.Size4x3, SlideshowConfiguration.presetForRatio(4 / 3f))
        assertEquals(CanvasSize.SquareSize, SlideshowConfiguration.presetForRatio(2.5f))
    }

    @Test
    fun transitionsAndContentModesReadFromTheirNames() {
        // Names are read in snake case; "spin" matches no effect and gives None, and a null
        // content mode gives AspectFit.
        assertEquals(SlideshowConfiguration.TransitionEffect.FilmRoll, SlideshowConfiguration.TransitionEffect.fromString("film_roll"))
        assertEquals(SlideshowConfiguration.TransitionEffect.None, SlideshowConfiguration.TransitionEffect.fromString("spin"))
        assertEquals(SlideshowConfiguration.ContentMode.AspectFill, SlideshowConfiguration.ContentMode.fromString("aspect_fill"))
        assertEquals(SlideshowConfiguration.ContentMode.AspectFit, SlideshowConfiguration.ContentMode.fromString(null))
    }
}
