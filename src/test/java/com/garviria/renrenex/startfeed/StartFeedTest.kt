/*
 * Reads the start feed from a BackendServer started for each test, with ConfigPrefs pointing at it
 * and the app's Koin graph started on top, then observes StartFeedViewModel's items and checks how
 * the sections are ordered. The items arrive asynchronously, so the first test pumps the main
 * looper until a FeedItem shows up or ten seconds pass. The second test needs no server: it binds
 * a FeedItemModel holding two video components to the inflated feed layout, unbinds it, and checks
 * that no lifecycle observer is left behind.
 */
package com.garviria.renrenex.startfeed

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.feed.ContentType
import app.feed.Feed
import app.feed.FeedComponent
import app.feed.FeedProduct
import com.bumptech.glide.Glide
import com.garviria.renrenex.startfeed.view.FeedItemModel
import com.garviria.renrenex.startfeed.viewmodel.StartFeedViewModel
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import testsupport.AppKoin

/**
 * The create page's start feed as HomeFragment gets it: StartFeedViewModel from Koin, its
 * StartFeedRepository reading the feed from the back end's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartFeedTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and tearDown
     * stops it.
     */
    private val server = BackendServer.start()

    @Before
    fun setUp() {
        AppHolder.init(context)
        // The prefs are written before Koin starts, the same order StartApplication uses before
        // PCApplication.onCreate, so the graph is built against this server's address.
        server.applyTo(ConfigPrefs.prefs(context))
        AppKoin.start(context)
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    @Test
    fun homeFeedShowsTheBackEndSections() {
        val viewModel = GlobalContext.get().get<StartFeedViewModel>()
        var items: List<StartFeedItem<*>>? = null
        // observeForever needs no lifecycle owner; items always holds the latest emission.
        viewModel.items.observeForever { items = it }

        val end = System.currentTimeMillis() + 10_000
        // idle() runs the tasks posted to the main thread, and the sleep gives the background
        // fetch time to finish; without the deadline, a feed that never arrives would hang the
        // test instead of failing it.
        while (items.orEmpty().none { it is FeedItem } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val shown = items.orEmpty()
        assertEquals(
            listOf("feed-templates", "feed-stickers", "feed-backgrounds"),
            shown.filterIsInstance<FeedItem>().map { it.feed.uuid }
        )
        // The create buttons lead, the footer closes a list that has feed cards.
        assertEquals(2, shown.first().type)
        assertTrue((shown.last() as FooterItem).value)
        // "feed-stickers" is the second of the three feed sections, so its index is "1", returned
        // as a string.
        assertEquals("1", viewModel.indexOfFeed("feed-stickers"))
    }

    @Test
    fun aFeedCardLetsGoOfEachOfItsVideosWhenUnbound() {
        // The registry starts out with no observers, so observerCount counts only what bind adds.
        val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry(this) }
        val product = FeedProduct(1, "Video", null, null, null, null, null, null, null, null)
        // There are two videos so the check covers each component, not only the first.
        val videos = (1..2).map { FeedComponent.VideoPlaybackComponent("u$it", "v$it.mp4", "hd$it.mp4", false, product, null) }
        val card = FeedItemModel(Feed("feed-videos", ContentType.TemplateCategory, videos), null, Glide.with(context), owner.lifecycle, emptyMap())
        val root = LayoutInflater.from(context).inflate(StartFeedLayouts.feedItem, null)
        card.bind(root)
        card.unbind(root)
        // Zero means unbind removed every observer that bind registered for either video.
        assertEquals(0, owner.lifecycle.observerCount)
    }
}
