/*
 * Drives three editor flows from end to end in Robolectric: the background adjuster, the colour
 * editor, and the editor presenter's binding to its layout. Each tool flow follows the same steps.
 * It starts a picker in the editor and takes the matching EditorRequest out of
 * EditorReturnReceiver by type. It hands that request to a navigator step hosted by a
 * FragmentActivity and reads the started intent from the host's shadow. It runs the real target
 * activity on that intent and feeds the activity's shadowed result back through step.handle. The
 * order is fixed: the request exists only after the picker starts, and the result intent only
 * after the target activity confirms.
 */
package com.garviria.renrenex.view.picker

import activityresult.ActivityResultHolder
import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.backgroundadjuster.view.BackgroundAdjusterActivity
import com.garviria.coloreditor.ColorEditorActivity
import com.garviria.renrenex.editor.pickers.external.ColorEditorPicker
import com.garviria.renrenex.editor.pickers.external.ColorEditorRequest
import com.garviria.renrenex.editor.pickers.external.ColorEditorResult
import com.garviria.renrenex.editor.pickers.external.UpdateTarget
import io.reactivex.subjects.MaybeSubject
import android.graphics.Color
import com.garviria.renrenex.editor.model.CollageProjectState
import android.os.SystemClock
import android.view.MotionEvent
import com.garviria.renrenex.editor.pickers.BackgroundPickerPresenter
import com.garviria.renrenex.editor.pickers.external.BackgroundAdjusterRequest
import com.garviria.renrenex.editor.pickers.external.BackgroundAdjusterResult
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import android.graphics.Bitmap
import com.garviria.renrenex.editor.protocol.EditorRequest
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.multipage.DrasaLorNavigator
import com.garviria.util.android.AppHolder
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

    /**
     * The collage manipulator is started before the editor is returned, so pickers made from
     * manipulatorProvider act on a running editor.
     */
    private fun openEditor(collage: Collage): DrasaLorWidget =
        TestEditor.create(context, collage).also { it.collageManipulator.start() }

    @Test
    fun adjustingTheBackgroundOpensTheAdjusterAndAppliesItsAnswer() {
        // A background twice as wide as the collage, so it can move sideways.
        val paper = java.io.File(context.cacheDir, "paper.png")
        // A 1200 by 600 image on a 600 by 600 collage leaves 600 pixels of horizontal room for the
        // drag to use.
        paper.outputStream().use { Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val collage = Collage.create(600, 600, Background.fromUrl(android.net.Uri.fromFile(paper).toString()))
        val editor = openEditor(collage)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // The background picker's adjust button.
        val picker = editor.manipulatorProvider.createBackgroundPicker() as BackgroundPickerPresenter
        picker.start()
        // Emitting on showColorsSubject plays the adjust button's tap. The picker answers by
        // sending a BackgroundAdjuster request through the editor.
        picker.backgroundPickerWidget.showColorsSubject.onNext(Unit)

        @Suppress("UNCHECKED_CAST")
        val request = editor.EditorReturnReceiver.single {
            it.type == EditorRequest.RequestType.BackgroundAdjuster
        } as EditorRequest<BackgroundAdjusterRequest, BackgroundAdjusterResult>
        // The step launches through DrasaLorNavigator on the host, so the host's shadow records
        // the activity it starts.
        val step = BackgroundAdjusterNavigator(request, DrasaLorNavigator(host), null)
        step.start()

        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(BackgroundAdjusterActivity::class.java.name, started.intent.component!!.className)
        // The launch must carry the step's own request code, which is the code the result is later
        // handed back with.
        assertEquals(step.requestCode, started.requestCode)

        // The adjuster screen opens from that intent; a drag moves the background, then confirm.
        val adjuster = Robolectric.buildActivity(BackgroundAdjusterActivity::class.java, started.intent).setup().get()
        assertFalse(adjuster.isFinishing)
        val preview = adjuster.findViewById<android.view.View>(R.id.background_preview_container)
        val now = SystemClock.uptimeMillis()
        // The background image loads off the main thread.
        for (i in 0 until 50) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }
        // The drag moves 50 pixels to the right, from x 40 to x 90 at a constant y of 40. All
        // three events share the down time now, spaced 10 ms apart.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40f, 40f, 0))
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 90f, 40f, 0))
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 90f, 40f, 0))
        adjuster.findViewById<android.view.View>(R.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(adjuster)
        // RESULT_OK shows that the confirm click produced an answer; its intent is read from the
        // adjuster's shadow.
        assertEquals(Activity.RESULT_OK, answer.resultCode)

        // The old background reference is kept, so the test can check that the editor put a new
        // object in its place.
        val before = collage.background
        step.handle(ActivityResultHolder(started.requestCode, answer.resultCode, answer.resultIntent, false))
        shadowOf(Looper.getMainLooper()).idle()

        // The editor applied the moved background.
        assertFalse(before === collage.background)
        // The point at the collage centre is expected to leave x 0.5 once the drag is applied.
        assertTrue(collage.background.transformation.pointAtCollageCenter.x != 0.5f)
    }

    @Test
    fun theColourEditorOpensOnTheBackgroundAndAnswersTheColour() {
        val collage = Collage.create(600, 600, Background.transparent)
        val editor = openEditor(collage)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // The background colour's "more colours" choice, as the editor's manipulator factory starts it.
        val chosen = MaybeSubject.create<Int>()
        // The picker starts from red and later delivers the final colour into chosen, which the
        // end of the test reads.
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

        // A tap half way along the hue bar turns red to cyan.
        val colourEditor = Robolectric.buildActivity(ColorEditorActivity::class.java, started.intent).setup().get()
        val hue = colourEditor.findViewById<android.view.View>(R.id.hue_seek_bar)
        val now = SystemClock.uptimeMillis()
        // A tap at half the hue bar's width should give a hue near 180 degrees, checked below with
        // a 10-degree tolerance.
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hue.width / 2f, 5f, 0))
        colourEditor.findViewById<android.view.View>(R.id.confirm_button).performClick()
        val answer = shadowOf(colourEditor)
        step.handle(ActivityResultHolder(started.requestCode, answer.resultCode, answer.resultIntent, false))

        // colorToHSV puts the hue in hsv[0]. chosen.value is non-null only after handle has
        // delivered the result.
        val hsv = FloatArray(3).also { Color.colorToHSV(chosen.value!!, it) }
        assertEquals(180f, hsv[0], 10f)
    }

    @Test
    fun theEditorPresenterBindsTheEditorToItsLayout() {
        val editor = openEditor(Collage.create(600, 600, Background.transparent))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val binding = EditorLayoutBinding.inflate(host.layoutInflater)
        host.setContentView(binding.root)
        val scope = GlobalContext.get().getOrCreateScope("MultiPage", named("MultiPage"))
        val calls = mutableListOf<String>()
        // The proxy records each invoked method's name and returns null. This lets the test see
        // which CollageEditorView methods the presenter calls. A method with a primitive return
        // type would throw on that null.
        val editorView = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CollageEditorView::class.java)) { _, m, _ ->
            calls += m.name; null
        } as CollageEditorView
        // The factory is given the scope plus the binding, view, navigator and repository, and
        // returns the presenter that attach takes.
        val presenter = PageSelectionViewModelFactory(scope, parametersOf(
            binding, editorView, DrasaLorNavigator(host), scope.get<MultiPageScopedRepository>()))

        presenter.attach(editor, ElroDor.newResourcerManager())
        shadowOf(Looper.getMainLooper()).idle()

        // The trash can sits on the canvas and the menu follows the editor's current widget.
        val canvas = binding.collageCanvas
        assertTrue((0 until canvas.childCount).any { canvas.getChildAt(it) is TrashCanView })
        // A recorded hideCollageMenu call shows that the presenter drove the view from the
        // editor's current widget after attach.
        assertTrue("hideCollageMenu" in calls)
        // onDestroy and scope.close release what attach set up, before tearDown stops Koin.
        presenter.onDestroy()
        scope.close()
    }
}
