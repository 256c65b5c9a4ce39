/*
 * Each test gets a fresh 600 by 600 collage holding one plain scrap, with a Koin context started
 * before it and stopped after it. Commands are applied straight to that collage through doo and
 * undo. The history tests push commands with putCommand. They then move entries between
 * UndoManager's undo and redo stacks by hand and replay them. The last test calls the scaling and
 * rotating extension functions directly on the scrap.
 */
package com.garviria.renrenex.editor.commands

import android.app.Application
import app.json.JsonUnscriber
import app.json.MapScriber
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.util.rotateAroundAndTranslate
import com.garviria.renrenex.editor.util.scaleAround
import com.garviria.renrenex.editor.widget.UndoManager
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.translator.GsonModelTranslator
import com.garviria.renrenex.translator.JsonConverter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.PI

/**
 * The editor's undo history and the commands it replays: a move is done and undone on the
 * collage, contiguous moves merge into one step, a combo undoes in reverse order, the history
 * drops the redo branch on a new command and keeps the last 20 steps; a photo scrap added on top,
 * moved and deleted comes back step by step; size changes of two scraps stay apart; a saved
 * effects step puts real effects back; and the scrap transforms that gestures apply.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UndoAndCommandsTest {
    /**
     * A concrete scrap with no members of its own, so the tests have something they can add to and
     * look up in a collage.
     */
    private class TestScrap : BaseScrapModel("test")

    /**
     * JUnit builds a new instance of the class for every test, so each test starts from this
     * collage with `scrap` as its only scrap.
     */
    private val collage = Collage.create(600, 600, Background.transparent)
    /**
     * Added when the class is built; the undo test expects the collage to end up holding only this
     * id.
     */
    private val scrap = TestScrap().also { collage.addScrap(it) }

    /**
     * Builds a positioning from x and y alone and leaves every other field at CBPositioning's
     * defaults, so that equality checks compare like with like.
     */
    private fun at(x: Float, y: Float) = CBPositioning(x, y)

    @Before
    fun registerTranslator() {
        // CollageCommand reads its JSON converter from the locator when the class loads.
        startKoin { modules(module { single<JsonConverter> { GsonModelTranslator() } }) }
    }

    @After
    fun stop() {
        // Stopping the context after each test lets the next test's startKoin run again; Koin
        // refuses a second start while one is running.
        stopKoin()
    }

    @Test
    fun aMoveIsDoneAndUndoneOnTheCollage() {
        // The scrap must already stand at the command's "from" point for undo to lead back to a
        // known place.
        scrap.positioning = at(0f, 0f)
        // The command holds the scrap id and both positions: doo applies the second and undo the
        // first, as the asserts show.
        val move = ScrapUpdatePositionCommand(scrap.id, at(0f, 0f), at(40f, 30f))

        move.doo(collage)
        // The position is read back through getScrap, so the command is shown to find its scrap in
        // the collage by id.
        assertEquals(at(40f, 30f), collage.getScrap(scrap.id)!!.positioning)
        move.undo(collage)
        assertEquals(at(0f, 0f), collage.getScrap(scrap.id)!!.positioning)
    }

    @Test
    fun contiguousMovesOfOneScrapMergeIntoOneStepAndComboUndoesInReverse() {
        scrap.positioning = at(0f, 0f)
        // The first two moves are on one scrap and meet at (10, 0), where one ends and the next
        // starts; the third is on an id the collage does not hold.
        val combo = ComboCommand(
            ScrapUpdatePositionCommand(scrap.id, at(0f, 0f), at(10f, 0f)),
            ScrapUpdatePositionCommand(scrap.id, at(10f, 0f), at(10f, 20f)),
            ScrapUpdatePositionCommand("other", at(1f, 1f), at(2f, 2f))
        )
        // The two moves that meet end to end merge, so three commands become two.
        assertEquals(2, combo.size)
        // The merged move runs from the first move's start (0, 0) to the second move's end (10,
        // 20).
        assertEquals(ScrapUpdatePositionCommand(scrap.id, at(0f, 0f), at(10f, 20f)), combo.commands[0])

        combo.doo(collage)
        assertEquals(at(10f, 20f), scrap.positioning)
        // The undo runs in reverse, so the move on "other" is undone first, and then the merged
        // move puts the scrap back at (0, 0).
        combo.undo(collage)
        assertEquals(at(0f, 0f), scrap.positioning)
    }

    @Test
    fun sizeChangesOfTwoScrapsThatMeetEndToEndStayTwoSteps() {
        // The first change ends at (20, 20), where the second starts, but the two are on different
        // ids and so stay separate.
        val other = TestScrap().also { collage.addScrap(it) }
        val combo = ComboCommand(
            ScrapUpdateSizeCommand(scrap.id, CBSizeF(10f, 10f), CBSizeF(20f, 20f)),
            ScrapUpdateSizeCommand(other.id, CBSizeF(20f, 20f), CBSizeF(30f, 30f))
        )
        combo.doo(collage)
        assertEquals(CBSizeF(20f, 20f), scrap.size)
        assertEquals(CBSizeF(30f, 30f), other.size)
    }

    @Test
    fun aSavedEffectsStepPutsEffectsBackOnThePhoto() {
        val photo = ImageScrapModel.createEmpty().also { collage.addScrap(it) }
        // A command with no old effects and one new effect is written to a JSON string through
        // MapScriber.
        val saved = MapScriber().also {
            ScrapUpdateEffectsCommand(photo.id, null, listOf(ImageEffect("sepia", 50))).scribe(it)
        }.toString()
        // Parsed back and applied, the restored command must still carry the effect's name and
        // value.
        ScrapUpdateEffectsCommand.restoreFrom(JsonUnscriber.parse(saved)).doo(collage)
        assertEquals(ImageEffect("sepia", 50), photo.effects!!.single())
    }

    @Test
    fun aPhotoScrapIsAddedOnTopMovedAndDeletedAndEachStepUndoesAndRedoes() {
        scrap.positioning = at(0f, 0f)
        val history = UndoManager()
        // The add marker z asks for a place above the top scrap.
        val photo = ImageScrapModel.createEmpty().apply { positioning = CBPositioning(100f, 100f, 0f, 1f, -1073741824) }
        val add = CollageAddScrapCommand(photo)
        add.doo(collage)
        history.putCommand(add)
        // The marker is swapped for a real z when the add runs; with only the test scrap below,
        // that z is 1.
        assertEquals(1, photo.positioning.z)
        val placed = photo.positioning
        // Only the point changes; the z, scale and rotation carry over from the placed
        // positioning.
        val moved = placed.copy(point = CBPointF(250f, 180f))
        listOf(ScrapUpdatePositionCommand(photo.id, placed, moved), CollageRemoveScrapCommand(photo)).forEach {
            it.doo(collage)
            history.putCommand(it)
        }
        assertNull(collage.getScrap(photo.id))

        // This works the same way as a user's undo: the top command moves to the redo stack and is
        // then undone. The steps come back in the order remove, move, add.
        fun undo() = history.undoStack.pop().also { history.redoStack.push(it) }.undo(collage)
        undo()
        // Undoing the removal puts back the same object, not an equal copy.
        assertSame(photo, collage.getScrap(photo.id))
        assertEquals(moved, photo.positioning)
        undo()
        assertEquals(placed, photo.positioning)
        undo()
        assertNull(collage.getScrap(photo.id))
        assertEquals(listOf(scrap.id), collage.scraps.map { it.id })

        // Redoing the add keeps the z it was given the first time.
        history.redoStack.pop().doo(collage)
        assertEquals(1, collage.getScrap(photo.id)!!.positioning.z)
    }

    @Test
    fun aNewStepDropsTheRedoBranchAndTheHistoryKeepsTheLastTwenty() {
        // The test observer records each (undo size, redo size) pair the history publishes.
        val history = UndoManager()
        val counts = history.countObservable.test()
        // Step n moves from (n - 1, 0) to (n, 0), so each step ends where the next one starts.
        val steps = (1..22).map { ScrapUpdatePositionCommand(scrap.id, at(it - 1f, 0f), at(it.toFloat(), 0f)) }

        steps.take(2).forEach { history.putCommand(it) }
        history.redoStack.push(history.undoStack.pop())
        // Moving an entry between the stacks by hand does not publish a count, so the count is
        // republished here.
        history.refreshCount()
        assertEquals(Pair(1, 1), counts.values().last())

        history.putCommand(steps[2])
        assertTrue(history.redoStack.isEmpty())
        // The undone steps[1] is gone for good.
        assertEquals(listOf<CollageCommand>(steps[0], steps[2]), history.undoStack.toList())

        // These add 19 more steps, 21 in all, and the cap drops the oldest one, steps[0]. Even
        // though the steps meet end to end, putCommand keeps each one as its own entry.
        steps.drop(3).forEach { history.putCommand(it) }
        assertEquals(20, history.undoStack.size)
        // first() is the bottom of the stack, the oldest step that is still kept.
        assertEquals(steps[2], history.undoStack.first())
        assertEquals(Pair(20, 0), counts.values().last())
    }

    @Test
    fun pinchAndRotateTransformsKeepTheirReferencePoint() {
        scrap.positioning = CBPositioning(CBPointF(10f, 0f), 0f, 1f, 0)
        // Scaling by 2 about the origin doubles the scrap's distance from it, from (10, 0) to (20,
        // 0), and its scale goes from 1 to 2.
        scrap.scaleAround(CBPointF(0f, 0f), 2f)
        assertEquals(CBPointF(20f, 0f), scrap.positioning.point)
        assertEquals(2f, scrap.positioning.scale, 0f)

        // A quarter turn about the origin takes (20, 0) to (0, 20), and the shift by (5, 5) then
        // gives (5, 25); the rotation grows by π/2.
        scrap.rotateAroundAndTranslate(CBPointF(0f, 0f), CBPointF(5f, 5f), (PI / 2).toFloat())
        assertEquals(5f, scrap.positioning.point.x, 1e-4f)
        assertEquals(25f, scrap.positioning.point.y, 1e-4f)
        assertEquals((PI / 2).toFloat(), scrap.positioning.rotateInRadians, 1e-6f)
    }
}
