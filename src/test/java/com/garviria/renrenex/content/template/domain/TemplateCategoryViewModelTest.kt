/*
 * Checks the template category view model against the app's template repository built by Koin: it
 * waits for categories from the back end and then drives the back action. In setUp, the server's
 * settings are written into the config prefs before Koin starts, so Koin-built objects read them.
 */
package com.garviria.renrenex.content.template.domain

import android.app.Application
import android.content.Context
import android.os.Looper
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import connectivity.NetworkState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import testsupport.AppKoin

/**
 * The template browser's categories: once the phone is online they come from the back end's
 * stand-in through the app's template repository; the back action closes the screen unless the
 * category list is open.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateCategoryViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Started at construction; JUnit makes a new instance per test, so each test gets its own
     * server, which tearDown stops.
     */
    private val server = BackendServer.start()

    @Before
    fun setUp() {
        AppHolder.init(context)
        server.applyTo(ConfigPrefs.prefs(context))
        AppKoin.start(context)
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    @Test
    fun listsTheBackEndsCategories_andBackLeavesTheCategoryListFirst() {
        val viewModel = TemplateCategoryViewModel(
            KoinJavaComponent.get(NetworkState::class.java),
            KoinJavaComponent.get(TemplateRepository::class.java)
        )
        // Polls for up to 10 s. Idling the main looper runs posted main-thread work, and the sleep
        // gives background threads time to deliver.
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.templatesSubject.value.isNullOrEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The names must arrive in the back end's order.
        assertEquals(listOf("Friends", "Simple"), viewModel.templatesSubject.value!!.map { it.name })

        var closed = 0
        // The screen observes the state, as TemplateBrowseActivity does.
        viewModel.stateLiveData.observeForever { }
        viewModel.backSignal.subscribe { closed++ }
        // With the category list open, the first back only closes the list, so closed stays 0. The
        // second back emits backSignal once.
        viewModel.handleAction(TemplateCategoryViewModel.CategoryAction.toCategoryList)
        viewModel.handleAction(TemplateCategoryViewModel.CategoryAction.back)
        assertEquals(0, closed)
        viewModel.handleAction(TemplateCategoryViewModel.CategoryAction.back)
        assertEquals(1, closed)
    }
}
