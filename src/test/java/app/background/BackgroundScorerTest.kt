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
}
