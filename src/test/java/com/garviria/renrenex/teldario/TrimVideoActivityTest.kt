/*
 * Launches TrimVideoActivity on a 16-byte cache file that ShadowMediaPlayer reports as a 20 000 ms
 * video, asking for the range 1 000 to 5 000 ms. It checks the title and the length label, then
 * taps the done button once it has been laid out. The result intent must carry the range unchanged
 * along with the mute flag. AppKoin is started and stopped around each test, and the media info is
 * reset.
 */
package com.garviria.renrenex.teldario

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.AppKoin
import testsupport.awaitFrames
import testsupport.tap
import java.io.File

/**
 * The trim-video screen opens on the range its caller gives, shows the range length, and hands the
 * range and mute state back when done.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrimVideoActivityTest {
    /**
     * This is a getter, so every use reads the current application from RuntimeEnvironment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var path: String

    @Before
    fun setUp() {
        AppKoin.start(app)
        // The bytes only make the path exist; the duration comes from the media info registered on
        // the next line.
        path = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }.absolutePath
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(20_000, 0))
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        ShadowMediaPlayer.resetStaticState()
    }

    @Test
    fun opensOnTheGivenRangeAndReturnsItWhenDone() {
        // The range passed in is 1 000 to 5 000 ms.
        val intent = TrimVideoActivity.createIntent(app, path, true, 1_000, 5_000, false)
        val activity = Robolectric.buildActivity(TrimVideoActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(app.getString(R.string.video_editing), activity.findViewById<TextView>(R.id.video_trim_title).text)
        // 5 000 − 1 000 = 4 000 ms, shown as "0:04".
        assertEquals("0:04", activity.findViewById<TextView>(R.id.end_time_text).text)

        // awaitFrames waits until the done button has a nonzero width, because a tap on a view
        // that has not been measured yet would land on nothing.
        tap(awaitFrames { activity.findViewById<ImageView>(R.id.video_trim_done).takeIf { it.width > 0 } }!!)

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Nothing was dragged, so start and end come back exactly as they were given.
        assertEquals(1_000, result.resultIntent.getIntExtra("start", -1))
        assertEquals(5_000, result.resultIntent.getIntExtra("end", -1))
        assertEquals(true, result.resultIntent.getBooleanExtra("isMute", false))
    }
}
