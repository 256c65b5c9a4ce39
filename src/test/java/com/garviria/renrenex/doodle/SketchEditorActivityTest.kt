package com.garviria.renrenex.doodle

import activityresult.ActivityResultHolder
import activityresult.ActivityResultHolderProvider
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.multipage.ui.EditorLayoutBinding
import com.garviria.renrenex.editor.menu.SketchManipulator
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.multipage.DrasaLorNavigator
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.util.keyboard.KeyboardControllerFactory
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qa.DrasaLorContract
import testsupport.AppKoin
import testsupport.TestEditor

/**
 * The editor's doodle tool: the picker bar (EditorPickerViewController) turns the editor's sketch
 * request into its step, which opens the doodle screen; a stroke drawn there comes back to the
 * editor as a sketch scrap on the collage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SketchEditorActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestEditor.startApp(context)
        ElroDor.init(context)
    }

    @After
    fun tearDown() = AppKoin.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aStrokeDrawnOnTheDoodleScreenIsAddedToTheCollage() {
        val editor = TestEditor.create(context)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val binding = EditorLayoutBinding.inflate(host.layoutInflater)
        host.setContentView(binding.root)
        binding.collageView.setCollageSize(600, 600)
        val scope = GlobalContext.get().getOrCreateScope("MultiPage", named("MultiPage"))
        val results = object : ActivityResultHolderProvider {
            override fun getActivityResultHolder() = null
        }
        val pickerBar = GlobalContext.get().get<DrasaLorContract> {
            parametersOf(host, results, binding.root, KeyboardControllerFactory.createForActivity(host, CompositeDisposable(), false),
                scope.get<MultiPageScopedRepository>())
        }
        pickerBar.attachEditor(editor, DrasaLorNavigator(host), ElroDor.newResourcerManager())

        // The editor's doodle tool sends its request; the picker bar hands out the step for it.
        SketchManipulator.create(editor.manipulatorProvider).start()
        val step = pickerBar.observeStates().blockingFirst().valueOrNull!!
        step.start()
        // The collage is captured without the sketch off the main thread before the screen opens.
        var started = shadowOf(host).peekNextStartedActivityForResult()
        for (i in 0 until 100) {
            if (started != null) break
            Thread.sleep(50)
            idle()
            started = shadowOf(host).peekNextStartedActivityForResult()
        }
        assertEquals(SketchEditorActivity::class.java.name, started!!.intent.component!!.className)

        // One stroke across the canvas, then Done.
        val doodle = Robolectric.buildActivity(SketchEditorActivity::class.java, started.intent).setup().get()
        idle()
        val canvas = doodle.findViewById<View>(R.id.sketch_view)
        val (w, h) = canvas.width.toFloat() to canvas.height.toFloat()
        val now = SystemClock.uptimeMillis()
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.4f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.5f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, w * 0.7f, h * 0.6f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, w * 0.7f, h * 0.6f, 0))
        idle()
        doodle.findViewById<View>(R.id.btn_sketch_done).performClick()
        idle()
        val answer = shadowOf(doodle)
        assertTrue(doodle.isFinishing)
        step.handle(ActivityResultHolder(started.requestCode, answer.resultCode, answer.resultIntent, false))
        idle()

        // The stroke came back as one sketch scrap, its points running left to right.
        val scrap = editor.collage.scraps.filterIsInstance<PCSketchScrapModel>().single()
        val points = scrap.sketch!!.strokes.single().points.flatMap { it.points }
        assertEquals(2, points.size)
        assertTrue(points.first().x < points.last().x)
        // The editor holds a widget for it, which its collage view draws.
        assertNotNull(editor.collageWidget.findScrapWidget(scrap.id))
        pickerBar.stop()
        scope.close()
    }
}
