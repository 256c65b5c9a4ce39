package com.garviria.renrenex.editor.gesture

import android.app.Application
import android.view.MotionEvent
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.menu.CollageMenuPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.TestEditor
import testsupport.touch

/**
 * The editor's collage view with the collage gesture dispatcher, fed real MotionEvents: the first
 * touch on a photo selects it, a tap on it opens the photo's menu (and moves nothing), a drag moves
 * it to its drop point and a drop on the trash can deletes it, each one undo step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageGestureDispatcherTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = AppKoin.stop()

    @Test
    fun aTapOnAPhotoOpensItsMenuAndADragMovesIt() {
        TestEditor.startApp(context)
        val (editor, view) = TestEditor.onView(context)
        val scrap = TestEditor.addPhoto(editor)
        val collage = editor.collage
        val history = editor.collageManipulator.history

        view.touch(MotionEvent.ACTION_DOWN, 200f, 250f)
        view.touch(MotionEvent.ACTION_UP, 200f, 250f)
        assertTrue(editor.focusedWidget.value === editor.collageWidget.findScrapWidget(scrap.id))
        assertTrue(editor.currentWidget.value is CollageMenuPresenter)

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
