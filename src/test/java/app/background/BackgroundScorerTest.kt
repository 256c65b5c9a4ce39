package app.background

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import app.palette.BackgroundColorInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Background suggestions for a rendered collage, as MlBackgroundDecorator asks for them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackgroundScorerTest {

    @Test
    fun thePhotoIsJudgedByItsLightness() {
        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // As the background source lists plain white.
        val white = BackgroundColorInfo("color://#FFFFFF", 0f, 1f, listOf(0f), listOf(0f))

        val scored = BackgroundScorer().recommendBackgrounds(photo, listOf(white)).single()

        // L* of sRGB red is 53.2, on the 0..1 scale.
        assertEquals(0.532f, scored.photoMeanLightness!!, 0.005f)
    }

    @Test
    fun aPhotoScoresTheSameEachTime() {
        // MlBackgroundDecorator scores one photo against the colours and again against the patterns.
        val hues = intArrayOf(Color.RED, Color.BLUE, Color.YELLOW, Color.CYAN)
        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply {
            for (i in 0 until 16) setPixel(i % 4, i / 4, hues[i % 4])
        }
        val blue = BackgroundColorInfo("color://#0000FF", 0.5f, 0.3f, listOf(0.66f), listOf(0.5f))
        val scorer = BackgroundScorer()

        val first = scorer.recommendBackgrounds(photo, listOf(blue)).single()
        val second = scorer.recommendBackgrounds(photo, listOf(blue)).single()

        assertEquals(first.colorHarmonyLoss!!, second.colorHarmonyLoss!!, 0f)
    }
}
