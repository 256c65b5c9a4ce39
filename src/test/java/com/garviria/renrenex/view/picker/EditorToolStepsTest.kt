package com.garviria.renrenex.view.picker

import activityresult.ActivityResultHolder
import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.backgroundadjuster.view.BackgroundAdjusterActivity
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.doodle.SketchEditorActivity
import com.garviria.renrenex.doodle.data.SketchModel
import com.garviria.coloreditor.ColorEditorActivity
import com.garviria.renrenex.editor.pickers.external.ColorEditorPicker
import com.garviria.renrenex.editor.pickers.external.ColorEditorRequest
import com.garviria.renrenex.editor.pickers.external.ColorEditorResult
import com.garviria.renrenex.editor.pickers.external.UpdateTarget
import io.reactivex.subjects.MaybeSubject
import android.graphics.Color
import com.garviria.renrenex.editor.menu.ScrapCollagePair
import com.garviria.renrenex.editor.menu.SketchManipulator
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.garviria.renrenex.editor.pickers.BackgroundPickerPresenter
import com.garviria.renrenex.editor.pickers.external.BackgroundAdjusterRequest
import com.garviria.renrenex.editor.pickers.external.BackgroundAdjusterResult
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.multipage.DrasaLorNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.TestEditor
import app.multipage.ui.EditorLayoutBinding
import com.garviria.renrenex.collageview.TrashCanView
import com.garviria.renrenex.di.PageSelectionViewModelFactory
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import editor.CollageEditorView
import org.junit.Assert.assertTrue
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.reflect.Proxy

/**
 * The editor's tools reached through the requests the editor sends: the background picker's
 * adjust button sends the background adjuster request, its picker step opens the adjuster screen
 * through the editor's navigator, and the screen's answer comes back to the collage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorToolStepsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        TestEditor.startApp(context)
        ElroDor.init(context)
    }

    @After
    fun stop() = AppKoin.stop()

    private fun openEditor(collage: Collage): DrasaLorWidget =
        TestEditor.create(context, collage).apply { collageManipulator.start() }

    @Test
    fun adjustingTheBackgroundOpensTheAdjusterAndAppliesItsAnswer() {
        val collage = Collage.create(600, 600, Background.fromUrl("file:///bg/paper.jpg"))
        val editor = openEditor(collage)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // The background picker's adjust button.
        val picker = editor.manipulatorProvider.createBackgroundPicker() as BackgroundPickerPresenter
        picker.start()
        picker.backgroundPickerWidget.showColorsSubject.onNext(Unit)

        @Suppress("UNCHECKED_CAST")
        val request = editor.EditorReturnReceiver.single {
            it.type == EditorRequest.RequestType.BackgroundAdjuster
        } as EditorRequest<BackgroundAdjusterRequest, BackgroundAdjusterResult>
        val step = BackgroundAdjusterNavigator(request, DrasaLorNavigator(host), null)
        step.start()

        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(BackgroundAdjusterActivity::class.java.name, started.intent.component!!.className)
        assertEquals(step.requestCode, started.requestCode)

        // The adjuster screen opens from that intent and confirms.
        val adjuster = Robolectric.buildActivity(BackgroundAdjusterActivity::class.java, started.intent).setup().get()
        assertFalse(adjuster.isFinishing)
        adjuster.findViewById<android.view.View>(R.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(adjuster)
        assertEquals(Activity.RESULT_OK, answer.resultCode)

        val before = collage.background
        step.handle(ActivityResultHolder(started.requestCode, answer.resultCode, answer.resultIntent, false))
        shadowOf(Looper.getMainLooper()).idle()

        // The editor applied a new background carrying the adjuster's transformation.
        assertFalse(before === collage.background)
        assertEquals("file:///bg/paper.jpg", collage.background.url)
    }

    @Test
    fun aDoodleDrawnInTheSketchEditorIsAddedToTheCollage() {
        val collage = Collage.create(600, 600, Background.transparent)
        val editor = openEditor(collage)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // The editor's doodle tool.
        SketchManipulator.create(editor.manipulatorProvider).start()
        @Suppress("UNCHECKED_CAST")
        val request = editor.EditorReturnReceiver.single {
            it.type == EditorRequest.RequestType.SketchEditor
        } as EditorRequest<ScrapCollagePair, Pair<SketchModel, CBRectF>>
        val collageView = CollageView(host).apply { setCollageSize(600, 600) }
        val step = SketchPickerAction(
            request, collageView, CBSize(600, 600), GlobalContext.get().get(), DrasaLorNavigator(host), host, null
        )
        step.start()

        // The collage is captured without the sketch off the main thread before the editor opens.
        var started = shadowOf(host).peekNextStartedActivityForResult()
        for (i in 0 until 100) {
            if (started != null) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(host).peekNextStartedActivityForResult()
        }
        assertEquals(SketchEditorActivity::class.java.name, started!!.intent.component!!.className)

        // One stroke drawn across the canvas, then Done.
        val sketcher = Robolectric.buildActivity(SketchEditorActivity::class.java, started.intent).setup().get()
        val content = sketcher.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val canvas = content.getChildAt(1)
        val now = SystemClock.uptimeMillis()
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 120f, 160f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 120f, 160f, 0))
        sketcher.findViewById<android.view.View>(R.id.btn_sketch_done).performClick()
        val answer = shadowOf(sketcher)
        step.handle(ActivityResultHolder(started.requestCode, answer.resultCode, answer.resultIntent, false))

        // The stroke came back as one doodle scrap on the collage.
        val doodle = collage.scraps.filterIsInstance<PCSketchScrapModel>().single()
        assertEquals(1, doodle.sketch!!.strokeCount)
    }

    @Test
    fun theColourEditorOpensOnTheBackgroundAndAnswersTheColour() {
        val collage = Collage.create(600, 600, Background.transparent)
        val editor = openEditor(collage)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // The background colour's "more colours" choice, as the editor's manipulator factory starts it.
        val chosen = MaybeSubject.create<Int>()
        ColorEditorPicker(editor, Color.RED, UpdateTarget.NoTarget, chosen).start()
        @Suppress("UNCHECKED_CAST")
        val request = editor.EditorReturnReceiver.single {
            it.type == EditorRequest.RequestType.ColorEditor
        } as EditorRequest<ColorEditorRequest, ColorEditorResult>
        val step = ColorPickerStep(request, DrasaLorNavigator(host), null)
        step.start()

        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ColorEditorActivity::class.java.name, started.intent.component!!.className)
        assertEquals("Background", started.intent.getStringExtra("arg_target"))

        val colourEditor = Robolectric.buildActivity(ColorEditorActivity::class.java, started.intent).setup().get()
        colourEditor.findViewById<android.view.View>(R.id.confirm_button).performClick()
        val answer = shadowOf(colourEditor)
        step.handle(ActivityResultHolder(started.requestCode, answer.resultCode, answer.resultIntent, false))

        assertEquals(Color.RED, chosen.value)
    }

    @Test
    fun theEditorPresenterBindsTheEditorToItsLayout() {
        val editor = openEditor(Collage.create(600, 600, Background.transparent))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val binding = EditorLayoutBinding.inflate(host.layoutInflater)
        host.setContentView(binding.root)
        val scope = GlobalContext.get().getOrCreateScope("MultiPage", named("MultiPage"))
        val calls = mutableListOf<String>()
        val editorView = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CollageEditorView::class.java)) { _, m, _ ->
            calls += m.name; null
        } as CollageEditorView
        val presenter = PageSelectionViewModelFactory(scope, parametersOf(
            binding, editorView, DrasaLorNavigator(host), scope.get<MultiPageScopedRepository>()))

        presenter.attach(editor, ElroDor.newResourcerManager())
        shadowOf(Looper.getMainLooper()).idle()

        // The trash can sits on the canvas and the menu follows the editor's current widget.
        val canvas = binding.collageCanvas
        assertTrue((0 until canvas.childCount).any { canvas.getChildAt(it) is TrashCanView })
        assertTrue("hideCollageMenu" in calls)
        presenter.onDestroy()
        scope.close()
    }
}
