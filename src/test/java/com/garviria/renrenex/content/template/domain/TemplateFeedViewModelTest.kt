/*
 * Checks the template feed view model on the Koin-built template and purchase repositories.
 * Outcomes are read from its observables, subscribed before any call so that no emission is
 * missed. setUp resets the billing client's shared state, points the config at the server and
 * starts Koin before building the view model, so the unpaid user holds no purchases from an
 * earlier test.
 */
package com.garviria.renrenex.content.template.domain

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import com.garviria.renrenex.api.repo.template.TemplateRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.billing.StandInBillingClient
import stubs.server.BackendServer
import testsupport.AppKoin
import testsupport.await

/**
 * A template picked from a feed, with the app's own template repository on the back end's stand-in:
 * a free template is loaded for the page preview; a VIP template asks an unpaid user for the paywall
 * and is not loaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateFeedViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = BackendServer.start()
    private lateinit var viewModel: TemplateFeedViewModel

    @Before
    fun setUp() {
        // Clears the billing client's shared state so purchases from another test cannot unlock
        // the VIP template.
        StandInBillingClient.reset()
        AppHolder.init(context)
        server.applyTo(ConfigPrefs.prefs(context))
        AppKoin.start(context)
        viewModel = TemplateFeedViewModel(
            KoinJavaComponent.get(TemplateRepository::class.java),
            KoinJavaComponent.get(PurchaseRepository::class.java)
        )
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        server.stop()
    }

    @Test
    fun freeTemplateOpensInThePreview_vipTemplateAsksForThePaywall() {
        var preview: Pair<com.garviria.renrenex.model.TemplateProject, Bitmap>? = null
        var vipId: String? = null
        var opened = false
        var error: Throwable? = null
        // error is included only in the assertion message, to explain a missing preview.
        viewModel.observeError().subscribe { error = it }
        viewModel.observeOpenTemplatePreview().subscribe { preview = it }
        viewModel.observeOpenVipPage().subscribe { vipId = it }
        viewModel.observeOpenTemplate().subscribe { opened = true }

        // A 40×40 bitmap is passed alongside template id "101".
        viewModel.previewTemplate(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "101", "")
        // The preview arrives asynchronously, so it is polled for.
        val shown = await { preview }
        assertNotNull("the free template reaches the preview (error: $error)", shown)
        // The string id "101" comes back as the model's Long id 101.
        assertEquals(101L, shown!!.first.id)
        assertEquals(1, shown.first.pages.size)

        viewModel.loadTemplate("103", true, "")
        // Asserted before the looper idles, so the paywall signal must be emitted within
        // loadTemplate itself.
        assertEquals("103", vipId)
        // Runs any posted main-thread work, so a late open would set opened before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("a locked VIP template is not opened", opened)
    }
}
