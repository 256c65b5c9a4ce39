/*
 * Points pref_target_pc_authority at a BackendServer started for the test, then sets up AppHolder
 * and Koin so the repositories are built against that host, and takes them from ServiceLocator.
 * One test reads the template categories and expects a CBObjectNotFoundException for an unknown
 * template id. The other searches photos for "pink" and checks that each result carries the term
 * and that there is no next page. Every backend call waits at most 10 seconds.
 */
package com.garviria.renrenex.api.repo

import android.app.Application
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.repo.SearchRepository
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.config.ExceptionConsts.CBObjectNotFoundException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import testsupport.AppKoin
import java.util.concurrent.TimeUnit

/**
 * The template and web-search repositories as Koin builds them, on the app's Retrofit, whose host
 * the prefs point at the back end's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendRepositoriesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = BackendServer.start()

    @Before
    fun setUp() {
        // commit writes synchronously, so the host is in the prefs before Koin builds the Retrofit
        // that reads it.
        ConfigPrefs.getPreferences(context).edit()
            .putString("pref_target_pc_authority", "http://" + server.authority())
            .commit()
        AppHolder.init(context)
        AppKoin.start(context)
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    @Test
    fun templateCategoriesComeFromTheBackEndAndAnUnknownTemplateIsNotFound() {
        val templates = ServiceLocator.get(TemplateRepository::class.java)

        // The timeout makes a stalled request fail the test instead of hanging it.
        val categories = templates.getTemplateCategories().timeout(10, TimeUnit.SECONDS).blockingGet()
        assertEquals(listOf("1" to "Friends", "2" to "Simple"), categories.map { it.id to it.name })

        // test() subscribes a TestObserver; awaitDone waits up to 10 s for completion or an error,
        // and assertError checks the error's type.
        templates.getTemplateCollageProjectById("999999", includeStruct = false)
            .test().awaitDone(10, TimeUnit.SECONDS)
            .assertError { it is CBObjectNotFoundException }
    }

    @Test
    fun webSearchTagsEachPhotoWithItsTermAndStopsPagingOnTheLastPage() {
        val search = ServiceLocator.get(SearchRepository::class.java)

        val response = search.searchPhotos("pink", SearchRepository.SearchMediaType.IMAGE)
            .timeout(10, TimeUnit.SECONDS).blockingGet()
        assertTrue(response.photos!!.isNotEmpty())
        assertTrue(response.photos!!.all { it.keyword == "pink" })
        // A null next-page URL marks this as the last page.
        assertNull(response.searchResult.nextPageUrl)

        // A blank next-page URL is refused with an IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { search.loadNextPage(" ") }
    }
}
