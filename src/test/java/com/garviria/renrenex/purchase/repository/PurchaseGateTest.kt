package com.garviria.renrenex.purchase.repository

import android.app.Application
import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.garviria.renrenex.purchase.iap.PCIabHelper
import com.garviria.util.config.AdderMenuPrefs
import com.google.gson.Gson
import debug.logging.DebugEventLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.billing.StandInBillingClient
import stubs.server.BackendServer

/**
 * The VIP gate: closed while Play answers unpaid, open once the store holds a subscription
 * (granted by the test itself), and the purchased items are what Play says is owned.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseGateTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance of the class for each test, so each test starts its own server,
     * and tearDown stops it.
     */
    private val server = BackendServer.start()
    private lateinit var repository: SubscriptionRepository

    @Before
    fun setUp() {
        // Resetting here, before the repository exists, keeps grants made by an earlier test from
        // being seen by this one; tearDown resets again.
        StandInBillingClient.reset()
        val prefs = context.getSharedPreferences("purchase_gate", Context.MODE_PRIVATE)
        val cache = context.getSharedPreferences("purchase_gate_cache", Context.MODE_PRIVATE)
        val logger = DebugEventLogger()
        repository = SubscriptionRepository(
            prefs, cache, AdderMenuPrefs(prefs),
            Retrofit.Builder().baseUrl(server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build(), Gson(), logger
        )
        // Koin starts after the repository is built because the single definition returns that
        // same instance; the helper's get() resolves against this module.
        startKoin {
            modules(module {
                single<PurchaseRepository> { repository }
                single { PCIabHelper(context, get(), logger, Gson()) }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        StandInBillingClient.reset()
        server.stop()
    }

    /**
     * Polls for up to 5 s. Each round drains the main looper so posted LiveData updates land, then
     * reads, and returns as soon as done accepts the value. On timeout it returns one last read,
     * so the caller's assertEquals fails and shows the value that was actually there.
     */
    private fun <T> await(read: () -> T?, done: (T?) -> Boolean): T? {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = read()
            if (done(value)) return value
            Thread.sleep(20)
        }
        return read()
    }

    @Test
    fun theVipGateStaysClosedWhenUnpaid() {
        repository.reset()

        // purchasedItems stays null until the query has answered, so this waits for non-null; an
        // empty list then means nothing is owned.
        assertEquals(emptyList<String>(), await({ repository.purchasedItems.value }) { it != null })
        assertEquals(false, repository.isVip.value)
        assertFalse(repository.queryVipStatus().blockingGet())
    }

    @Test
    fun theVipGateOpensOnceTheUserHoldsASubscription() {
        // The grants must come before reset(), because the reload started by reset() is what reads
        // them; the in-app sticker is expected in purchasedItems, not as the subscription.
        StandInBillingClient.grant("com.garviria.renrenex.subscription.monthly", BillingClient.ProductType.SUBS)
        StandInBillingClient.grant("com.garviria.renrenex.sticker.sky", BillingClient.ProductType.INAPP)
        repository.reset()

        assertEquals(true, await({ repository.isVip.value }) { it == true })
        assertTrue(repository.queryVipStatus().blockingGet())
        assertEquals("com.garviria.renrenex.subscription.monthly", repository.subscription?.productSku)
        assertEquals(listOf("com.garviria.renrenex.sticker.sky"), await({ repository.purchasedItems.value }) { it != null })
    }
}
