package com.garviria.renrenex.doodle

import android.content.Intent
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.start.StartApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.awaitFrames
import testsupport.UserCollage
import testsupport.tap

/**
 * From the app's start: Home's create button opens the picker on the device's photos, the two
 * picked open the editor, and its adder's doodle item opens the doodle screen (request 17). Two
 * strokes drawn there come back to the editor as a sketch scrap, which the editor's saved state
 * keeps when the screen is recreated, and which the collage saved by the editor's Done and reopened
 * still holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class SketchEditorActivityTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication
    private val user = UserCollage(app)
    /** The editors, destroyed before Koin stops. */
    private val screens = mutableListOf<ActivityController<DrasaLorActivity>>()

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        user.close()
        AppKoin.stopAppStart()
        app.server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun editorScreen(intent: Intent?) = Robolectric.buildActivity(DrasaLorActivity::class.java, intent).setup().also { screens += it }

    private fun drasaLorWidget(editor: ActivityController<DrasaLorActivity>): DrasaLorWidget? =
        editor.get().findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget

    /** The points of each stroke of the collage's one sketch scrap. */
    private fun strokesOf(widget: DrasaLorWidget?): List<List<PointF>>? =
        widget?.collage?.scraps?.filterIsInstance<PCSketchScrapModel>()?.singleOrNull()
            ?.sketch?.strokes?.map { stroke -> stroke.points.flatMap { it.points } }

    /** One stroke across the doodle canvas, from (x0, y) to (x1, y + 0.2) of its size. */
    private fun View.stroke(x0: Float, x1: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * x0, height * y, 0))
        dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, width * (x0 + x1) / 2, height * (y + 0.1f), 0))
        dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, width * x1, height * (y + 0.2f), 0))
        dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, width * x1, height * (y + 0.2f), 0))
        idle()
    }

    @Test
    fun aDoodleDrawnFromTheEditorComesBackAsASketchScrapAndIsKeptInTheSavedStateAndTheSavedCollage() {
        user.openEditor()
        val editor = user.screen
        val widget = awaitFrames { drasaLorWidget(editor)?.takeIf { it.collage.scraps.size == 2 } }!!

        // The adder bar's doodle item opens the doodle screen for a result.
        tap(UserCollage.adderItem(editor.get(), app.getString(R.string.adder_doodle)))
        // The collage is captured without the sketch off the main thread before the screen opens.
        val request = awaitFrames {
            generateSequence { shadowOf(editor.get()).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == SketchEditorActivity::class.java.name }
        }!!
        assertEquals(17, request.requestCode)

        // Two strokes, then Done; the editor gets the doodle screen's answer.
        val doodle = Robolectric.buildActivity(SketchEditorActivity::class.java, request.intent).setup().get()
        idle()
        val canvas = doodle.findViewById<View>(R.id.sketch_view)
        canvas.stroke(0.3f, 0.7f, 0.2f)
        canvas.stroke(0.2f, 0.6f, 0.5f)
        tap(doodle.findViewById(R.id.btn_sketch_done))
        assertTrue(doodle.isFinishing)
        shadowOf(editor.get()).receiveResult(request.intent, shadowOf(doodle).resultCode, shadowOf(doodle).resultIntent)

        // They came back as one sketch scrap, each stroke's points running left to right, which
        // the editor holds a widget for.
        val strokes = awaitFrames { strokesOf(widget) }!!
        assertEquals(2, strokes.size)
        assertTrue(strokes.all { it.first().x < it.last().x })
        val scrap = widget.collage.scraps.filterIsInstance<PCSketchScrapModel>().single()
        assertNotNull(widget.collageWidget.findScrapWidget(scrap.id))

        // The screen recreated as Android recreates it: the editor reads its saved state back, with
        // the same strokes.
        editor.recreate()
        assertEquals(strokes, awaitFrames { strokesOf(drasaLorWidget(editor)) })

        // The editor's Done saves the collage (once its page preview is rendered) and opens the share
        // menu on it; left and reopened as the app opens a saved collage, it holds the same strokes.
        awaitFrames { user.pages.states.singleOrNull()?.takeIf { it.imagePath.isNotEmpty() } }!!
        val id = user.done().getLongExtra("collage_id", -1)
        user.closeEditor()
        val reopened = editorScreen(GlobalContext.get().get<EditorProtocol>().prepareIntentForProject(app, id, "my_collages"))
        assertEquals(strokes, awaitFrames { drasaLorWidget(reopened)?.takeIf { it.collage.id == id }?.let { strokesOf(it) } })
    }
}
