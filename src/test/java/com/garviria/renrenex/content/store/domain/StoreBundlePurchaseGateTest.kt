/*
 * Checks StoreBundleViewModel's purchase gate with proxy repositories that record each requested
 * download into a shared list. Each test builds a bundle through bundle(), passes it to
 * selectBundle, and then reads selectedSignal, downloadState and the recorded product ids. A paid
 * bundle must wait for handleDownloadResult(true) before any download is recorded, while a free
 * one is downloaded at once. Because downloads and viewModel are fields, each test gets a new list
 * and a new view model.
 */
package com.garviria.renrenex.content.store.domain

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.store.Price
import app.store.PurchaseType
import app.store.StoreBundle
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.StickerBundleRepository
import debug.logging.DebugEventLogger
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.await
import java.io.IOException
import java.lang.reflect.Proxy

/**
 * The store's purchase gate: a paid bundle opens the purchase flow and downloads only after the
 * purchase succeeds; a cancelled purchase (what the billing stand-in answers) downloads nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreBundlePurchaseGateTest {

    /**
     * The proxies write to this list and the assertions read it. JUnit creates a new instance for
     * each test, so the list starts empty every time.
     */
    private val downloads = mutableListOf<String>()

    /** Records each download the view model asks for ([download] answers it); every other member answers empty. */
    private fun <T> repository(type: Class<T>, download: Single<Any> = Single.never()): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            when (method.name) {
                "downloadBundle2", "downloadBundle" -> {
                    // Only the first argument is read, and it is cast to StoreBundle.
                    downloads += (args[0] as StoreBundle).productId
                    // By default this is Single.never, so the recorded download never completes or
                    // fails.
                    download
                }
                "getOwnedBundles" -> MutableLiveData(emptyList<StoreBundle>())
                "getDownloadedBundles" -> emptyList<StoreBundle>()
                else -> null
            }
        }
    )

    private val viewModel = StoreBundleViewModel(
        repository(StickerBundleRepository::class.java),
        repository(BackgroundBundleRepository::class.java),
        AnalyticsEvents(DebugEventLogger()),
    )

    /**
     * purchaseMethod follows price.isFree, so one price argument picks both the price and whether
     * the bundle goes through PurchaseType.Free or PurchaseType.Purchase.
     */
    private fun bundle(id: String, price: Price) = StoreBundle(
        productId = id, productType = BundleType.Sticker, title = id, description = "",
        thumbnailUrl = "", promotion = null, price = price, productSku = id, isNew = false,
        purchaseMethod = if (price.isFree) PurchaseType.Free else PurchaseType.Purchase,
        isInstalled = false, items = emptyList(), backgroundColor = 0
    )

    @Test
    fun paidBundleDownloadsOnlyAfterAPurchase() {
        val paid = bundle("pack.paid", Price("$1.99", 1.99f))

        // Selecting a paid bundle raises selectedSignal, which the purchase flow opens from, and
        // does not download anything.
        viewModel.selectBundle(paid, EntryPoint.HomePage)
        assertEquals(Unit, viewModel.selectedSignal.value)
        assertEquals(emptyList<String>(), downloads)

        // A false result, which is what a cancelled purchase reports, sets downloadState to -2 and
        // still records no download.
        viewModel.handleDownloadResult(false)
        assertEquals(-2, viewModel.downloadState.value)
        assertEquals(emptyList<String>(), downloads)

        // Only a true result starts the download. It also clears selectedSignal back to null.
        viewModel.handleDownloadResult(true)
        assertEquals(listOf("pack.paid"), downloads)
        assertNull(viewModel.selectedSignal.value)
    }

    @Test
    fun freeBundleDownloadsWithoutPurchase() {
        // A free bundle skips the purchase step entirely: selectedSignal is never raised and the
        // download is recorded straight away.
        viewModel.selectBundle(bundle("pack.free", Price(null, 0f)), EntryPoint.HomePage)

        assertNull(viewModel.selectedSignal.value)
        assertEquals(listOf("pack.free"), downloads)
    }

    /** A failed download ends the download state (-2, which dismisses the progress dialog). */
    @Test
    fun failedDownloadEndsTheDownloadState() {
        // This test builds its own view model because the sticker repository's download here
        // answers Single.error.
        val failing = StoreBundleViewModel(
            repository(StickerBundleRepository::class.java, Single.error(IOException("broken zip"))),
            repository(BackgroundBundleRepository::class.java),
            AnalyticsEvents(DebugEventLogger()),
        )
        failing.selectBundle(bundle("pack.free", Price(null, 0f)), EntryPoint.HomePage)

        // The lambda yields null while downloadState is unset or 0, so only a later, settled value
        // is compared with -2.
        assertEquals(-2, await { failing.downloadState.value?.takeIf { it != 0 } })
    }
}
