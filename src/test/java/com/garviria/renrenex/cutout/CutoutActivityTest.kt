/*
 * Opens the cut-out screen with the extras the editor's picker sets, including a JSON crop, and
 * checks that the crop is shown and returned. The photo's io work is held back while the activity
 * is set up, so the screen must cope with the image arriving after its first frame. The test then
 * waits for the crop container to appear, taps, and compares the returned crop with the one sent,
 * allowing 0.02 of slack.
 */
package com.garviria.renrenex.cutout

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import com.garviria.common.CBCrop
import com.garviria.common.CBRectF
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.translator.JsonConverter
import com.garviria.util.ServiceLocator
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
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
import testsupport.AppKoin
import testsupport.tap
import java.io.File
import java.time.Duration

/**
 * The cut-out screen, opened the way the editor's cut-out picker opens it (CutoutPickerHandler's
 * extras) on a photo that already has a crop: it opens in crop mode on that crop, and Done hands
 * the crop back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CutoutActivityTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppKoin.start(app)

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun opensOnTheScrapsCropAndReturnsItOnDone() {
        // A 200×100 solid red PNG in the cache dir serves as the photo; the screen reads it
        // through a file Uri.
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val json = ServiceLocator.get(JsonConverter::class.java)
        // The crop's edges as fractions of the photo: 0.25 to 0.75 across and 0.2 to 0.8 down.
        val crop = CBCrop(CBRectF(0.25f, 0.2f, 0.75f, 0.8f))
        // The extras CutoutPickerHandler.startCutoutActivity puts on its intent.
        val intent = Intent(app, CutoutActivity::class.java)
            .putExtra("clip_image_path", Uri.fromFile(photo).toString())
            .putExtra("output_image_path", null as String?)
            .putExtra("clip_points", null as String?)
            .putExtra("output_stencil", null as String?)
            .putExtra("output_crop", json.toJson(crop))
            .putExtra("has_auto", false)

        // The photo's load (io) is held until the screen is up, as on a device where decoding
        // takes longer than the first frame.
        val held = mutableListOf<Runnable>()
        val previous = RxJavaPlugins.getIoSchedulerHandler()
        // An executor that only queues: io tasks submitted during setup do not run yet.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { synchronized(held) { held.add(it) } } }
        val activity = try {
            Robolectric.buildActivity(CutoutActivity::class.java, intent).setup().get()
        } finally {
            // Restored in finally, so only the activity's creation uses the holding scheduler,
            // even if setup throws.
            RxJavaPlugins.setIoSchedulerHandler(previous)
        }
        // Each held task then runs on its own thread, after the screen is already up.
        synchronized(held) { held.forEach { Thread(it).start() } }

        val cropContainer = activity.findViewById<View>(R.id.layout_crop_container)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, idling the main looper so results posted by the io threads are
        // delivered.
        while (cropContainer.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // An extra 100 ms of idling lets work posted right after the container appeared finish
        // before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.VISIBLE, cropContainer.visibility)

        // Tapping firstImage sets the activity's result, which is read below.
        tap(activity.findViewById(R.id.firstImage))

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The returned crop is parsed with the same converter that encoded the sent one.
        val returned = json.fromJson(result.resultIntent.getStringExtra("output_crop")!!, CBCrop::class.java).rect
        // Each edge may differ by up to 0.02, so a left edge anywhere from 0.23 to 0.27 passes.
        assertEquals(0.25f, returned.left, 0.02f)
        assertEquals(0.2f, returned.top, 0.02f)
        assertEquals(0.75f, returned.right, 0.02f)
        assertEquals(0.8f, returned.bottom, 0.02f)
    }
}
