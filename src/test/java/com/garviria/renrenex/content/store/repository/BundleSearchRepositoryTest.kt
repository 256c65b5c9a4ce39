/*
 * Starts the app's Koin graph pointed at a local BackendServer, then stops that server before
 * searching, so the SearchRepository taken from Koin meets a back end that can't be reached. The
 * order is needed: the server's address is written to ConfigPrefs before AppKoin.start, and the
 * server is stopped only after the graph exists. Afterwards the test checks both the subscriber's
 * error and the Koin-bound LruCache.
 */
package com.garviria.renrenex.content.store.repository

import android.app.Application
import android.content.Context
import android.util.LruCache
import app.store.StoreBundle
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import testsupport.AppKoin
import java.util.concurrent.TimeUnit

/**
 * The store's bundle search (Koin's SearchRepository) when the back end cannot be reached: the
 * search fails to its subscriber and nothing is cached, so the next search asks again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BundleSearchRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Stops Koin so the next test can start a new global context.
     */
    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun unreachableBackEndFailsTheSearch_andCachesNothing() {
        val server = BackendServer.start()
        AppHolder.init(context)
        server.applyTo(ConfigPrefs.prefs(context))
        AppKoin.start(context)
        server.stop()
        val koin = GlobalContext.get()

        val search = koin.get<SearchRepository>().searchStickers("star").test()
        // If this wait times out, the result is not checked here; a timeout shows up as a missing
        // error below.
        search.await(10, TimeUnit.SECONDS)

        assertNotNull(search.errors().firstOrNull())
        // The LruCache bound in Koin must stay empty, so the failed search left no entry behind.
        assertEquals(0, koin.get<LruCache<SearchCacheKey, List<StoreBundle>>>().size())
    }
}
