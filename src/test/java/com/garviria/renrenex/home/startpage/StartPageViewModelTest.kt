package com.garviria.renrenex.home.startpage

import android.app.Application
import android.content.Context
import android.os.Looper
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import testsupport.AppKoin

/**
 * The start page's view model as StartPageModule gives it for a category id: the category's
 * templates and name from the back end's stand-in, and the grid state once they are there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartPageViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = BackendServer.start()

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    @Test
    fun categoryTemplatesFromTheBackEndShowAsGrid() {
        AppHolder.init(context)
        server.applyTo(ConfigPrefs.prefs(context))
        AppKoin.start(context)
        val model = KoinJavaComponent.get<StartPageViewModel>(StartPageViewModel::class.java, null) { parametersOf("1") }
        // Empty observers make the live data active, so they are observed while the test waits.
        model.templates.observeForever { }
        model.state.observeForever { }
        model.categoryName.observeForever { }

        val end = System.currentTimeMillis() + 10_000
        // Sleeps to let background work run, then idles the main looper so posted updates reach
        // the live data. A timeout shows up as a state mismatch in the assertion after the loop.
        while (model.state.value != StartPageState.Grid && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(StartPageState.Grid, model.state.value)
        // Template ids in the order the back end returns them.
        assertEquals(listOf("101", "102", "103"), model.templates.value!!.map { it.templateModel.id })
        assertEquals("Friends", model.categoryName.value)
    }
}
