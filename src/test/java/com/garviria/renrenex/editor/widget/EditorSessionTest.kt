/*
 * Drives a TestEditor over a 600×600 collage through its manipulator provider and a
 * ScrapResetPositionExecutor, reading the collage manipulator's history after each step. The
 * manipulator is started before the paste, and its history is taken at that point.
 */
package com.garviria.renrenex.editor.widget

import android.app.Application
import com.garviria.common.CBPointF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.TestEditor

/**
 * The editor session (DrasaLorWidget) with its undo history: a photo scrap pasted onto the
 * collage and then deleted through the editor's own manipulators is recorded step by step, and
 * undo and redo walk the collage back and forth.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorSessionTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
    }

    @After
    fun stop() = AppKoin.stop()

    @Test
    fun aPastedScrapIsDeletedThenUndoneAndRedone() {
        val collage = Collage.create(600, 600, Background.transparent)
        val editor = TestEditor.create(context, collage)
        val factory = editor.manipulatorProvider
        val presenter = editor.collageWidget
        editor.collageManipulator.start()
        val history = editor.collageManipulator.history

        // The photo only serves as the model to paste; the collage receives a scrap with a
        // different id.
        val photo = ImageScrapModel.createEmpty().apply { size = CBSizeF(200f, 100f) }
        // Pasting at (120, 80) centres the new scrap there and records one history step.
        factory.createScrapManipulator(CBPointF(120f, 80f), photo).start()

        val pasted = collage.scraps.single()
        assertEquals(CBPointF(120f, 80f), pasted.positioning.point)
        assertTrue(pasted.id != photo.id)
        assertEquals(1, history.undoStack.size)

        // Run on the pasted scrap's widget, the executor takes the scrap off the collage and
        // records a second step.
        ScrapResetPositionExecutor(editor, presenter.findScrapWidget(pasted.id)!!).start()
        assertTrue(collage.scraps.isEmpty())
        assertEquals(2, history.undoStack.size)

        // Each undo moves one step to the redo stack. The first brings the pasted scrap back, and
        // the second removes the paste, leaving both steps to redo.
        editor.collageManipulator.undo()
        assertEquals(listOf(pasted.id), collage.scraps.map { it.id })
        editor.collageManipulator.undo()
        assertTrue(collage.scraps.isEmpty())
        assertEquals(2, history.redoStack.size)

        // Redo replays the steps in order, paste then delete, and empties the redo stack.
        editor.collageManipulator.redo()
        assertEquals(listOf(pasted.id), collage.scraps.map { it.id })
        editor.collageManipulator.redo()
        assertTrue(collage.scraps.isEmpty())
        assertEquals(0, history.redoStack.size)
    }
}
