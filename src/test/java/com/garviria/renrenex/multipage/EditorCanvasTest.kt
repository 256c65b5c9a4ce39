package com.garviria.renrenex.multipage

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.MotionEvent
import com.garviria.common.CBPointF
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.menu.CollageMenuPresenter
import com.garviria.renrenex.editor.menu.MenuStyle
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.editor.manipulator.executor.ScrapResetPositionExecutor
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.TestEditor
import testsupport.UserCollage
import testsupport.DeviceGallery
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap

/**
 * Through the editor screen: DrasaLorActivity opened on a picked photo shows the collage's
 * scraps on its canvas; a scrap is added, dragged, undone and redone with the toolbar's buttons,
 * deleted and brought back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorCanvasTest {
    private val context = RuntimeEnvironment.getApplication()
    private val gallery = DeviceGallery()
    private var time = 0L

    @Before
    fun setUp() {
        TestEditor.startScreens(context)
    }

    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        gallery.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A touch at ([x], [y]) in collage units, where the canvas shows that point. */
    private fun CollageView.touch(action: Int, x: Float, y: Float, scale: Float) {
        time += 40
        dispatchTouchEvent(MotionEvent.obtain(0L, time, action, x * scale, y * scale, 0))
        idle()
    }

    /** Where a touch put a point, to the canvas' rounding. */
    private fun assertAt(x: Float, y: Float, point: CBPointF) {
        assertEquals(x, point.x, 1f)
        assertEquals(y, point.y, 1f)
    }

    /** The editor as the app opens it on one device photo, once its canvas has an editor. */
    private fun openEditorOnAPhoto(): DrasaLorActivity {
        val photo = gallery.addImage(1, "camera")
        val intent = DrasaLorActivity.intentForPhotos(
            context, arrayListOf(ImageInfo(photo.toString(), 80, 60)), "test", null
        )
        val screen = Robolectric.buildActivity(DrasaLorActivity::class.java, intent).setup().get()
        await { screen.findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget }!!
        // The editor opens on the layouts made from the photo (the fast creation): closed first.
        UserCollage.closeFastLayouts(screen)
        return screen
    }

    @Test
    fun theCanvasShowsTheScrapsAndAnAddedScrapIsDraggedUndoneRedoneAndDeleted() {
        val screen = openEditorOnAPhoto()
        val canvas = screen.findViewById<CollageView>(R.id.collage_canvas)
        val editor = canvas.drasaLorWidget!!
        val collage = editor.collage
        // The canvas as the screen lays it out, at its scale from collage units to its pixels.
        val scale = awaitFrames { canvas.viewScale.value?.takeIf { canvas.width > 0 } }!!
        fun shown() = collage.scraps.map { it.id }.filter { canvas.findScrapById(it) != null || canvas.findNativeScrapById(it) != null }
        assertNotNull(await { shown().takeIf { it.size == 1 } })

        // A photo scrap added to the collage shows on the canvas.
        val photoScrap = ImageScrapModel.fromPhoto(ImageInfo(gallery.addImage(2, "camera").toString(), 100, 60))
        editor.manipulatorProvider.createScrapManipulator(CBPointF(100f, 140f), photoScrap).start()
        val added = collage.scraps.first { it.positioning.point == CBPointF(100f, 140f) }
        assertNotNull(await { shown().takeIf { added.id in it } })

        // Dragged on the canvas, it moves; the toolbar's undo and redo take it back and forth.
        canvas.touch(MotionEvent.ACTION_DOWN, 100f, 140f, scale)
        canvas.touch(MotionEvent.ACTION_MOVE, 180f, 280f, scale)
        canvas.touch(MotionEvent.ACTION_MOVE, 260f, 420f, scale)
        canvas.touch(MotionEvent.ACTION_UP, 260f, 420f, scale)
        assertAt(260f, 420f, added.positioning.point)
        tap(screen.findViewById(R.id.imageCorner))
        assertAt(100f, 140f, added.positioning.point)
        tap(screen.findViewById(R.id.imageExtra))
        assertAt(260f, 420f, added.positioning.point)

        // Deleted as its menu's delete does, it leaves the canvas; the toolbar's undo brings it back.
        ScrapResetPositionExecutor(editor, editor.collageWidget.findScrapWidget(added.id)!!).start()
        assertEquals(1, collage.scraps.size)
        assertNotNull(await { shown().takeIf { it.size == 1 } })
        tap(screen.findViewById(R.id.imageCorner))
        assertNotNull(await { shown().takeIf { added.id in it } })
    }

    @Test
    fun aMenuPutAwayByTheEditorIsClosedOnTheMainThread() {
        val editor = openEditorOnAPhoto().findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget!!

        // A scrap's menu made current as the editor's menus do, then put away for no widget.
        val menu = CollageMenuPresenter(emptyList(), CBPointF(100f, 100f), MenuStyle.CONTEXT)
        var closedOn: Thread? = null
        menu.closeSignal.subscribe { closedOn = Thread.currentThread() }
        editor.currentWidget.value = menu
        editor.currentWidget.value = EmptyPresenters.emptyPresenter
        assertEquals(Looper.getMainLooper().thread, await { closedOn })
    }

    @Test
    fun theEditorOpenedOfflineClosesWithoutACrash() {
        // Offline, the editor is blocked: it finishes in onCreate, and is then destroyed.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = Robolectric.buildActivity(DrasaLorActivity::class.java, Intent(context, DrasaLorActivity::class.java)).create()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
    }
}
