package com.garviria.renrenex.multipage

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.renrenex.repository.CollageRepository2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap
import java.time.Duration

/**
 * The editor's pages button opens the pages editor on the collage's pages; a page
 * thumbnail dragged past the next one moves that page, and the pages editor shows the new order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiPageEditorActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestEditor.startScreens(context)
    }

    @After
    fun tearDown() = AppKoin.stopAppStart()

    private fun RecyclerView.touch(action: Int, x: Float, y: Float, down: Long) {
        dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        awaitFrames { Unit.takeIf { !isLayoutRequested } }
    }

    @Test
    fun aDraggedPageThumbnailReordersThePages() {
        // A saved collage of two pages, opened in the editor.
        val pages = listOf(Collage.create(600, 400, Background.lightGray()), Collage.create(600, 400, Background.lightGray()))
        val id = GlobalContext.get().get<CollageRepository2>().importCollages(pages).blockingGet().id
        val editor = Robolectric.buildActivity(DrasaLorActivity::class.java, DrasaLorActivity.intentForCollage(context, id, "test")).setup().get()
        assertNotNull(await { editor.findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget })
        // The pages are rendered one by one when the editor opens; a page render that ends later writes back the
        // page list it began with, so the pages screen is opened, and the drag made, once every render is done.
        fun rendered(paths: List<String>) = paths.size == 2 && paths.all { it.isNotEmpty() }
        val pageStates = GlobalContext.get().getScope("MultiPage").get<MultiPageScopedRepository>()
        assertNotNull(await(30_000) { Unit.takeIf { rendered(pageStates.states.map { it.imagePath }) } })
        // The toolbar's pages button, enabled for a collage of pages.
        tap(awaitFrames { editor.findViewById<View>(R.id.imageRight).takeIf { it.width > 0 } }!!.apply { assertTrue(isEnabled) })
        val request = await { shadowOf(editor).peekNextStartedActivityForResult() }!!
        val screen = Robolectric.buildActivity(MultiPageEditorActivity::class.java, request.intent).setup().get()
        val strip = screen.findViewById<RecyclerView>(R.id.recycler_page_thumbnail)
        val preview = screen.findViewById<RecyclerView>(R.id.preview_pager).adapter as PageThumbnailAdapter
        fun shown() = preview.currentList.map { it.pageId }
        val before = awaitFrames(30_000) {
            shown().takeIf { strip.childCount >= 2 && rendered(preview.currentList.map { it.imagePath }) }
        }!!

        // The first thumbnail, long pressed, is dragged past the second one and dropped.
        val first = strip.getChildAt(0)
        val y = first.top + first.height / 2f
        var x = first.left + first.width / 2f
        val down = SystemClock.uptimeMillis()
        strip.touch(MotionEvent.ACTION_DOWN, x, y, down)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        repeat(4) {
            x += first.width / 2f
            strip.touch(MotionEvent.ACTION_MOVE, x, y, down)
        }
        strip.touch(MotionEvent.ACTION_UP, x, y, down)

        assertEquals(before.reversed(), await { shown().takeIf { it != before } })
    }
}
