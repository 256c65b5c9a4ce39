package com.garviria.renrenex.editor.gesture

import android.app.Application
import android.view.MotionEvent
import app.editor.handler.GestureDispatcherHandler
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.TestEditor
import testsupport.touch

/**
 * In layer mode (the editor's own dispatcher switch), a drag on the picked layer's magic dot (its
 * top-right corner) turns and scales the photo about its centre so that the corner follows the
 * finger.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScrapRotationGestureTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = AppKoin.stop()

    @Test
    fun dragOnTheSelectedLayersMagicDotTurnsAndScalesIt() {
        TestEditor.startApp(context)
        val (editor, view) = TestEditor.onView(context)
        val scrap = TestEditor.addPhoto(editor)
        val handler = GestureDispatcherHandler(view, editor)
        editor.signalSubject.subscribe { handler.handle(it) }

        // Layer mode, with the photo's layer picked in the panel: its magic dot shows.
        editor.manipulatorProvider.openLayerAdjustmentPicker()
        val layers = editor.state.filterIsInstance<LayerAdjustmentPresenter>().single()
        layers.toggleLayerSelection(layers.flattenedLayers.first { it.id == scrap.id })

        // The corner (300, 200) is (100, -50) from the centre; moved by (112.13, 120.71) it is
        // (212.13, 70.71) from it: turned by 45 degrees and twice as far.
        view.touch(MotionEvent.ACTION_DOWN, 310f, 190f)
        view.touch(MotionEvent.ACTION_MOVE, 422.13f, 310.71f)
        view.touch(MotionEvent.ACTION_UP, 422.13f, 310.71f)

        assertEquals(Math.PI.toFloat() / 4, scrap.positioning.rotateInRadians, 1e-3f)
        assertEquals(2f, scrap.positioning.scale, 1e-3f)
        assertEquals(CBPointF(200f, 250f), scrap.positioning.point)
    }
}
