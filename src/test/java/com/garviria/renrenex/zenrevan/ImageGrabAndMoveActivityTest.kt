/*
 * Runs grab and move against a local BackendServer. The test writes a small PNG and wraps it in an
 * ImageGrabAndMove EditorRequest. It starts GrabAndMovePickerHandler on a plain host activity,
 * then launches ImageGrabAndMoveActivity from the intent the handler started and watches that
 * activity's view model. Work runs both off the main thread and through the main looper, so
 * idleUntil alternates looper idling with real sleeps until a condition holds. setUp points
 * ConfigPrefs at the server before starting Koin and ElroDor. Buttons on the Compose screen are
 * found by their semantics text and tapped with the tap helper.
 */
package com.garviria.renrenex.zenrevan

import activityresult.ActivityResultHolder
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.garviria.renrenex.editor.pickers.external.ImageScrapContext
import com.garviria.renrenex.editor.pickers.external.ImageUriHolder
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.view.picker.GrabAndMovePickerHandler
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import testsupport.AppKoin
import testsupport.tap
import zenrevan.viewmodel.ImageGrabAndMoveViewModel
import java.io.File
import java.time.Duration

/**
 * Grab and move as the editor opens it on a photo scrap (GrabAndMovePickerHandler): the screen
 * loads the photo, the back end's stand-in splits it into segments, Done sends the selected
 * segment to remove_object and the screen shows the answer; closing hands the editor a cancel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageGrabAndMoveActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each test instance starts its own server, which tearDown stops.
     */
    private val server = BackendServer.start()

    @Before
    fun setUp() {
        AppHolder.init(app)
        server.applyTo(ConfigPrefs.prefs(app))
        AppKoin.start(app)
        ElroDor.init(app)
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    /**
     * Polls for up to 15 seconds of real time. Each round advances the main looper by 20 ms and
     * sleeps 10 ms so background threads can progress. The final assertion fails the test if the
     * deadline passed with the condition still false.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun opensOnTheHandlersIntent_segmentsThePhotoAndRemovesTheSelectedObject() {
        // A red square on white: the stand-in finds it as one object.
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use {
            // A 64 by 48 white image with a 16 by 16 red square covering x 24 to 39 and y 16 to
            // 31, which segmentation is expected to return as a single segment.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply {
                eraseColor(Color.WHITE)
                for (x in 24 until 40) for (y in 16 until 32) setPixel(x, y, Color.RED)
            }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val scrap = ImageScrapModel.createEmpty().apply { image = ImageModel(Uri.fromFile(photo).toString(), false, false) }
        // ImageScrapContext carries the scrap under id 7, and this request's completion is what
        // the handler reports back to the editor.
        val request = EditorRequest<ImageScrapContext, ImageUriHolder>(
            ImageScrapContext(7L, scrap), EditorRequest.RequestType.ImageGrabAndMove
        )
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = GrabAndMovePickerHandler(
            request, editor, null, ServiceLocator.get(ImageFileHelper::class.java), ElroDor.newResourcerManager()
        )
        handler.start()
        // The launch happens asynchronously, so the test waits for a started intent instead of
        // reading it at once.
        idleUntil { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val started = shadowOf(editor).nextStartedActivityForResult

        val activity = Robolectric.buildActivity(ImageGrabAndMoveActivity::class.java, started.intent).setup().get()
        val viewModel = activity.getViewModel<ImageGrabAndMoveViewModel>()
        // The ?. treats a null list as not ready, so the wait ends only when exactly one segment,
        // the red square, is present.
        idleUntil { runBlocking { viewModel.segmentsWithSelectedState.first() }?.size == 1 }
        val loaded = viewModel.maskState.value!!
        // The loaded mask keeps the photo's width of 64 pixels.
        assertEquals(64, loaded.width)

        // Robolectric's default graphics paint nothing on a Canvas, so the segment's mask (a
        // colour-matrix draw) is blank and a tap on the picture can't hit it: it is selected here.
        viewModel.toggleSegmentSelection(0)
        // The content view's first child is the ComposeView, and that view's first child is the
        // root that exposes the semantics tree.
        val compose = activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ComposeView
        // Merged semantics join a button's text into a single node, so the Done button is matched
        // by its joined Text value.
        val done = (compose.getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "Done" }
        tap(compose, done)
        // The stand-in's answer replaces the photo, and the segments of the old one are dropped.
        idleUntil { viewModel.maskState.value !== loaded && !viewModel.loading.value }
        assertNotSame(loaded, viewModel.maskState.value)
        // After the removal the segments of the old photo are cleared to null.
        assertEquals(null, runBlocking { viewModel.segmentsWithSelectedState.first() })

        var cancelled = false
        // The subscriber flags any completion. A RESULT_CANCELED result with no intent is expected
        // to complete the request as a cancel.
        request.completion.subscribe { _ -> cancelled = true }
        handler.handle(ActivityResultHolder(started.requestCode, Activity.RESULT_CANCELED, null, false))
        assertTrue(cancelled)
    }

    @Test
    fun doneWithNoSegmentSelectedTakesTheSpinnerAwayAgain() {
        // The same photo as in the first test, so segmentation again yields one segment, which
        // stays unselected here.
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply {
                eraseColor(Color.WHITE)
                for (x in 24 until 40) for (y in 16 until 32) setPixel(x, y, Color.RED)
            }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val scrap = ImageScrapModel.createEmpty().apply { image = ImageModel(Uri.fromFile(photo).toString(), false, false) }
        val request = EditorRequest<ImageScrapContext, ImageUriHolder>(
            ImageScrapContext(7L, scrap), EditorRequest.RequestType.ImageGrabAndMove
        )
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        GrabAndMovePickerHandler(
            request, editor, null, ServiceLocator.get(ImageFileHelper::class.java), ElroDor.newResourcerManager()
        ).start()
        idleUntil { shadowOf(editor).peekNextStartedActivityForResult() != null }

        val activity = Robolectric.buildActivity(ImageGrabAndMoveActivity::class.java, shadowOf(editor).nextStartedActivityForResult.intent).setup().get()
        val viewModel = activity.getViewModel<ImageGrabAndMoveViewModel>()
        idleUntil { runBlocking { viewModel.segmentsWithSelectedState.first() }?.size == 1 }
        val compose = activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ComposeView
        tap(compose, (compose.getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "Done" })

        // Nothing is selected, so Done removes nothing, and the spinner it shows (loading) must go
        // again. Done's work runs off the main thread, so it is given time first.
        Thread.sleep(1_000)
        // One second of real time has passed with nothing selected, and loading must be false
        // again by then.
        assertFalse(viewModel.loading.value)
    }
}
