package com.garviria.renrenex.editor.gesture

import android.app.Activity
import android.app.Application
import android.view.MotionEvent
import com.garviria.common.CBPointF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.collageview.CollageView
import app.editor.handler.GestureDispatcherHandler
import com.garviria.renrenex.editor.gesture.dispatcher.CollageGestureDispatcher
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentPresenter
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.ScrapWidgetFactory2
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.android.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.TestEditor

/**
 * In layer mode (the editor's own dispatcher switch), a drag on the picked layer's magic dot (its
 * top-right corner) turns and scales the photo about its centre so that the corner follows the
 * finger.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScrapRotationGestureTest {

    private val context = RuntimeEnvironment.getApplication()
    private var time = 0L

    @Before
    fun start() {
        AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
        AppHolder.init(context)
    }

    @After
    fun stop() = AppKoin.stop()

    private fun CollageView.touch(action: Int, x: Float, y: Float) {
        time += 40
        onTouchEvent(MotionEvent.obtain(0L, time, action, x, y, 0))
    }

    @Test
    fun dragOnTheSelectedLayersMagicDotTurnsAndScalesIt() {
        val collage = Collage.create(600, 600, Background.transparent)
        val widgets = GlobalContext.get().get<ScrapWidgetFactory2> { parametersOf(collage.id.toString()) }
        val editor = TestEditor.create(context, collage, widgets = widgets)
        editor.start()
        editor.collageManipulator.start()
        val photo = ImageScrapModel.createEmpty().apply { size = CBSizeF(200f, 100f) }
        editor.manipulatorProvider.createScrapManipulator(CBPointF(200f, 250f), photo).start()
        val scrap = collage.scraps.single()

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = CollageView(activity)
        activity.setContentView(view)
        view.drasaLorWidget = editor
        view.setGestureDispatcher(CollageGestureDispatcher(editor))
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
