/*
 * Runs a CollageWidgetPresenter over a real Collage with trampoline schedulers and a factory that
 * makes a bare PHOTO-typed ScrapWidget for any scrap. The test then follows the presenter's
 * widgets through start, a scrap added, a scrap removed and stop.
 */
package com.garviria.renrenex.editor.widget

import android.app.Application
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The collage presenter keeps one widget per scrap of its collage: made on start, made for a
 * scrap added later, dropped with a removed scrap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageWidgetPresenterTest {
    private class TestScrap : BaseScrapModel("test")

    /**
     * Trampoline schedulers run work on the calling thread, so each assertion sees the widget
     * changes right after the call without idling a looper.
     */
    private val schedulers = object : SchedulerProvider {
        override val ioScheduler = Schedulers.trampoline()
        override val mainScheduler = Schedulers.trampoline()
    }

    private val factory = object : ScrapWidgetFactory() {
        override fun createWidget(scrap: BaseScrapModel): ScrapWidget =
            object : ScrapWidget(scrap, ScrapType.PHOTO, schedulers) {}
    }

    @Test
    fun eachScrapOfTheCollageHasOneWidget() {
        EditorEnvironment.environment = AndroidEditorEnvironment(RuntimeEnvironment.getApplication())
        val collage = Collage.create(400, 300, Background.transparent)
        val first = TestScrap().also { collage.addScrap(it) }
        val second = TestScrap().also { collage.addScrap(it) }
        val presenter = CollageWidgetPresenter(collage, schedulers, factory, Background.transparent)
        // The test observer is attached before start, so the ready signal sent during start is
        // recorded; exactly one is expected.
        val ready = presenter.observeReady().test()

        presenter.start()
        ready.assertValueCount(1)
        assertEquals(setOf(first.id, second.id), presenter.widgetList.map { it.scrapId }.toSet())

        // Added after start, with no call on the presenter, the scrap must still get a widget
        // holding that same scrap.
        val third = TestScrap().also { collage.addScrap(it) }
        assertEquals(third, presenter.findScrapWidget(third.id)!!.scrap)

        collage.removeScrap(first)
        assertNull(presenter.findScrapWidget(first.id))
        // The second and third scraps remain.
        assertEquals(2, presenter.scrapWidgets.size)

        presenter.stop()
        // stop drops every widget.
        assertEquals(0, presenter.scrapWidgets.size)
    }
}
