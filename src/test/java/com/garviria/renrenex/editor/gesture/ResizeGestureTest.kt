package com.garviria.renrenex.editor.gesture

import android.app.Application
import android.view.MotionEvent
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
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

/** Resizing through the editor's collage gesture dispatcher: a text by its handle bar, a slot by its border. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResizeGestureTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = AppKoin.stop()

    @Test
    fun draggingATextsHandleBarOutwardsWidensItInPlaceAsOneUndoStep() {
        TestEditor.startApp(context)
        val (editor, view) = TestEditor.onView(context)
        val text = TextScrapModel.createDefault().apply { size = CBSizeF(200f, 60f); positioning = CBPositioning(CBPointF(300f, 300f)) }
        editor.manipulatorProvider.createTextManipulator(text).start()
        val scrap = editor.collage.scraps.single()
        val (x, y) = scrap.positioning.point.let { it.x to it.y }
        // The text's laid-out bounds, as its renderer publishes them.
        editor.collageWidget.findScrapWidget(scrap.id)!!.boundsRelay.accept(CBRectF(CBPointF(0f, 0f), 200f, 60f))

        // A tap focuses the text: its handle bar stands on its left edge, 100 left of its centre.
        view.touch(MotionEvent.ACTION_DOWN, x, y)
        view.touch(MotionEvent.ACTION_UP, x, y)
        val history = editor.collageManipulator.history
        val steps = history.undoStack.size
        // Dragged 50 to the left, the text grows by 50 on each side; it is not moved.
        view.touch(MotionEvent.ACTION_DOWN, x - 100f, y)
        view.touch(MotionEvent.ACTION_MOVE, x - 125f, y)
        view.touch(MotionEvent.ACTION_MOVE, x - 150f, y)
        view.touch(MotionEvent.ACTION_UP, x - 150f, y)

        assertEquals(CBSizeF(300f, 60f), scrap.size)
        assertEquals(CBPointF(x, y), scrap.positioning.point)
        assertEquals(steps + 1, history.undoStack.size)
    }

    @Test
    fun draggingTheBorderOfAFocusedSlotMovesItBetweenBothSlots() {
        TestEditor.startApp(context)
        val collage = Collage.create(600, 600, Background.transparent).apply {
            grid = CollageGridModel(mutableListOf(CollageSlot.create(0f, 0f, .5f, 1f), CollageSlot.create(.5f, 0f, .5f, 1f)), gridName = "two")
        }
        val (editor, view) = TestEditor.onView(context, collage)
        val history = editor.collageManipulator.history
        val steps = history.undoStack.size

        // A tap focuses the left slot; then its right border (x = 300) is dragged 60 to the right.
        view.touch(MotionEvent.ACTION_DOWN, 150f, 300f)
        view.touch(MotionEvent.ACTION_UP, 150f, 300f)
        view.touch(MotionEvent.ACTION_DOWN, 300f, 300f)
        view.touch(MotionEvent.ACTION_MOVE, 310f, 300f)
        view.touch(MotionEvent.ACTION_MOVE, 360f, 300f)
        view.touch(MotionEvent.ACTION_UP, 360f, 300f)

        val (left, right) = collage.grid.slots
        assertEquals(0.6f, left.widthRatio, 1e-4f)
        assertEquals(0.6f, right.originX, 1e-4f)
        assertEquals(0.4f, right.widthRatio, 1e-4f)
        assertEquals(steps + 1, history.undoStack.size)
    }
}
