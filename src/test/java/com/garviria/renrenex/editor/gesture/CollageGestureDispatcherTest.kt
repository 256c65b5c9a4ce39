package com.garviria.renrenex.editor.gesture

import android.app.Activity
import android.app.Application
import android.view.MotionEvent
import com.garviria.common.CBPointF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.gesture.dispatcher.CollageGestureDispatcher
import com.garviria.renrenex.editor.menu.MenuPresenter2
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.widget.ScrapWidgetFactory2
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.android.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
 * The editor's collage view with the collage gesture dispatcher, fed real MotionEvents: the first
 * touch on a photo selects it, a tap on it opens the photo's menu (and moves nothing), a drag moves
 * it to its drop point and a drop on the trash can deletes it, each one undo step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageGestureDispatcherTest {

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
    fun aTapOnAPhotoOpensItsMenuAndADragMovesIt() {
        val collage = Collage.create(600, 600, Background.transparent)
        val widgets = GlobalContext.get().get<ScrapWidgetFactory2> { parametersOf(collage.id.toString()) }
        val editor = TestEditor.create(context, collage, widgets = widgets)
        editor.collageManipulator.start()
        val photo = ImageScrapModel.createEmpty().apply { size = CBSizeF(200f, 100f) }
        editor.manipulatorProvider.createScrapManipulator(CBPointF(200f, 250f), photo).start()
        val scrap = collage.scraps.single()
        val history = editor.collageManipulator.history

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = CollageView(activity)
        activity.setContentView(view)
        view.drasaLorWidget = editor
        view.setGestureDispatcher(CollageGestureDispatcher(editor))
        view.touch(MotionEvent.ACTION_DOWN, 200f, 250f)
        view.touch(MotionEvent.ACTION_UP, 200f, 250f)
        assertTrue(editor.focusedWidget.value === editor.collageWidget.findScrapWidget(scrap.id))
        assertTrue(editor.currentWidget.value is MenuPresenter2)

        view.touch(MotionEvent.ACTION_DOWN, 200f, 250f)
        view.touch(MotionEvent.ACTION_MOVE, 240f, 270f)
        view.touch(MotionEvent.ACTION_MOVE, 280f, 280f)
        view.touch(MotionEvent.ACTION_UP, 280f, 280f)
        assertEquals(CBPointF(280f, 280f), scrap.positioning.point)
        assertEquals(2, history.undoStack.size)

        // Dropped on the trash can (top left until the trash can view places it), it is deleted.
        view.touch(MotionEvent.ACTION_DOWN, 280f, 280f)
        view.touch(MotionEvent.ACTION_MOVE, 150f, 150f)
        view.touch(MotionEvent.ACTION_MOVE, 30f, 30f)
        view.touch(MotionEvent.ACTION_UP, 30f, 30f)
        assertTrue(collage.scraps.isEmpty())
        assertEquals(3, history.undoStack.size)
    }
}
