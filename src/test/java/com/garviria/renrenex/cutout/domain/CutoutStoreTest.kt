package com.garviria.renrenex.cutout.domain

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Path
import android.os.Looper
import com.garviria.common.CBPath
import com.garviria.common.CBPointF
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import cutout.params.Cleared
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The cutout screen's state: when Apply is allowed in each mode, and the brush strokes' undo and
 * redo.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CutoutStoreTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The path reaches Apply's state through the io scheduler: run it in place.
    @Before
    fun setUp() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun applyNeedsAScissorPathOrAnAutoCut() {
        val store = CutoutStore()
        var canApply: Boolean? = null
        store.canApply.observeForever { canApply = it }
        store.commitImage(DataHolder.unit)
        idle()
        assertTrue(store.imageState.value === Cleared)

        // Scissors: nothing drawn yet, then a closed path.
        assertEquals(false, canApply)
        store.pathState.setValue(CBPath(listOf(CBPointF(0f, 0f), CBPointF(10f, 0f), CBPointF(10f, 10f))))
        idle()
        assertEquals(true, canApply)

        // Auto: only once the model produced a mask.
        store.mode.value = CutoutMode2.AUTO
        idle()
        assertEquals(false, canApply)
        val original = BitmapHolder(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        store.setImage(original)
        val mask = BitmapHolder(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        store.commitImage(mask)
        idle()
        assertEquals(true, canApply)
        assertTrue(store.getImage() === mask)
        assertTrue(store.hasUnsavedChanges())
        // Going back to the scrap's own mask leaves nothing to save.
        store.recommitImage()
        idle()
        assertFalse(store.hasUnsavedChanges())

        store.mode.value = CutoutMode2.SHAPE
        idle()
        assertEquals(true, canApply)
        store.mode.value = CutoutMode2.CROP
        idle()
        assertEquals(false, canApply)
    }

    @Test
    fun brushStrokesUndoAndRedo() {
        val store = CutoutStore()
        val history = store.history
        store.addStroke(Path())
        store.brushMode.value = CutoutMode.ERASE
        store.addStroke(Path())
        store.addStroke(null)
        assertEquals(listOf(CutoutMode.ADD, CutoutMode.ERASE), history.strokes.value!!.map { it.brushMode })

        history.undo()
        assertEquals(listOf(CutoutMode.ADD), history.strokes.value!!.map { it.brushMode })
        assertEquals(true, history.undoable.value)
        assertEquals(true, history.redoable.value)

        history.redo()
        assertEquals(2, history.strokes.value!!.size)
        assertEquals(false, history.redoable.value)

        // A new stroke after an undo drops what could have been redone.
        history.undo()
        store.addStroke(Path())
        assertEquals(false, history.redoable.value)
        history.redo()
        assertEquals(2, history.strokes.value!!.size)

        store.clearStrokes()
        assertFalse(history.undoable.value!!)
    }
}
