package com.garviria.renrenex.ui.search

import android.app.Activity
import android.app.Application
import android.content.Context
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.common.model.ImageSource
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.ui.search.content.BackgroundSearchActivity
import com.garviria.renrenex.ui.search.content.ContentSegment
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModelOf
import com.garviria.renrenex.content.store.domain.search.BackgroundSearchViewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import testsupport.AppKoin
import testsupport.awaitFrames
import testsupport.tap

/**
 * The background search as the editor's background picker opens it (IntentFactory), on its web
 * tab: the term is searched on the back end's stand-in, the photos found are listed, and tapping
 * one returns it as the picked background.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackgroundSearchTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = BackendServer.start()

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    @Test
    fun webTabListsTheBackEndPhotos_andATapReturnsThePhoto() {
        AppHolder.init(context)
        server.applyTo(ConfigPrefs.prefs(context))
        AppKoin.start(context)
        // The store tab's fragment asks the root scope, where BackgroundSearchModule (which serves
        // the screen's own scope) does not declare its view model.
        loadKoinModules(module { viewModelOf(::BackgroundSearchViewModel) })

        val intent = BackgroundSearchActivity.IntentFactory.createIntentWithDefaults(
            context, EntryPoint.BackgroundSearch, ContentSegment.WEB, "pink"
        )
        val activity = Robolectric.buildActivity(BackgroundSearchActivity::class.java, intent).setup().get()

        val grid = awaitFrames { activity.findViewById<SuperRecyclerView?>(R.id.gridview_photos)?.recyclerView?.takeIf { it.childCount > 0 } }!!
        assertEquals(1, grid.adapter!!.itemCount)
        tap(awaitFrames { grid.getChildAt(0)?.takeIf { it.width > 0 } }!!)

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableExtra<ImageSource>("result_background_web_img")!!
        assertTrue(picked.originalImageUrl, picked.originalImageUrl.endsWith("bg_pink.png"))
    }
}
