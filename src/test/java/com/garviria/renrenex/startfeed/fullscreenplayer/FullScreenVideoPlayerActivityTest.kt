/*
 * Checks FullScreenVideoPlayerActivity against Robolectric's ShadowMediaPlayer, which is told in
 * advance what each URL holds, so no network is used. The activity is started with startFeedModule
 * in Koin, through createIntent with a video uuid, a URL and a start position. The main looper is
 * then idled so that preparation and playback start. Closing the player through the cover image
 * must return the uuid and a position no earlier than the start. A data source registered to throw
 * must finish the activity with no result intent.
 */
package com.garviria.renrenex.startfeed.fullscreenplayer

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import com.garviria.renrenex.startfeed.startFeedModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The feed's full-screen player: it plays the video from the given position, links the controls
 * to the player once ready, and hands the position back when closed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FullScreenVideoPlayerActivityTest {
    /**
     * The loopback URL is never fetched; it only serves as the key for ShadowMediaPlayer's
     * registered media info.
     */
    private val url = "http://127.0.0.1/files/feed/video.mp4"

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(startFeedModule())
        }
        // MediaInfo(10_000, 0) means a 10 000 ms duration and no preparation delay, so preparing
        // completes as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(10_000, 0))
    }

    @After
    fun tearDown() {
        stopKoin()
        // The registered media info is static, so it is cleared here to keep it from leaking into
        // the next test.
        ShadowMediaPlayer.resetStaticState()
    }

    @Test
    fun playsTheVideoAndReturnsItsPositionWhenClosed() {
        // The start position is 2 000 ms, which is why the asserts below expect positions of at
        // least 2 000.
        val intent = FullScreenVideoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), "v1", url, 2_000)
        val controller = Robolectric.buildActivity(FullScreenVideoPlayerActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()

        val controls = activity.findViewById<FullScreenControllerView>(
            com.garviria.renrenex.startfeed.StartFeedIds.controllerView
        )
        val player = controls.ownerPlayer
        // The same instance on both sides shows that the controls were linked to the activity's
        // own player once it was ready.
        assertSame(player, controls.controllablePlayer)
        assertEquals(true, player!!.isPlaying())
        // ">=" allows for the shadow clock having run past the start position.
        assertEquals(true, player.getCurrentPosition() >= 2_000)

        // Clicking the cover image is the close action that returns the result.
        activity.findViewById<View>(com.garviria.renrenex.startfeed.StartFeedIds.coverImage).performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("v1", result.resultIntent.getStringExtra("arg_video_uuid"))
        // The getIntExtra default of -1 makes a missing progress extra fail the check.
        assertEquals(true, result.resultIntent.getIntExtra("arg_video_progress", -1) >= 2_000)
    }

    @Test
    fun aVideoThatCannotBeOpenedClosesThePlayer() {
        val missing = "http://127.0.0.1/files/feed/missing.mp4"
        // addException makes setting this data source throw FileNotFoundException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), java.io.FileNotFoundException(missing))
        val intent = FullScreenVideoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), "v2", missing, 0)
        val activity = Robolectric.buildActivity(FullScreenVideoPlayerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, activity.isFinishing)
        // A close caused by an error returns no intent, unlike a close by the user, which returns
        // uuid and progress.
        assertEquals(null, shadowOf(activity).resultIntent)
    }
}
