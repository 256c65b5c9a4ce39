package com.garviria.renrenex.purchase.subscription

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.purchase.purchaseModule
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.repository.SubscriptionRepository
import com.garviria.util.config.AdderMenuPrefs
import com.google.gson.Gson
import connectivity.NetworkState
import debug.logging.DebugEventLogger
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.billing.StandInBillingClient
import stubs.server.BackendServer
import testsupport.AppKoin

/**
 * The VIP paywall (VipPopUpActivity) as the app's Koin builds it: while Play answers unpaid it stays
 * open and its show rules apply; once the test itself grants a subscription, the gate opens and the
 * paywall closes at once as "already subscriber".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VipPaywallTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = BackendServer.start()
    private lateinit var repository: SubscriptionRepository

    @Before
    fun setUp() {
        StandInBillingClient.reset()
        val prefs = context.getSharedPreferences("vip_paywall", Context.MODE_PRIVATE)
        val logger = DebugEventLogger()
        repository = SubscriptionRepository(
            prefs, context.getSharedPreferences("vip_paywall_cache", Context.MODE_PRIVATE), AdderMenuPrefs(prefs),
            Retrofit.Builder().baseUrl(server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build(), Gson(), logger
        )
        // AppKoin.start must run before loadKoinModules, which adds to the running Koin context.
        AppKoin.start(context)
        loadKoinModules(purchaseModule() + module {
            single<PurchaseRepository> { repository }
            single { Gson() }
            single<NetworkState> {
                // Always connected: observeConnectivity emits true once, and the LiveData holds
                // true from the start.
                object : NetworkState {
                    override fun observeConnectivity() = Observable.just(true)
                    override fun isConnected() = true
                    override val connectivityLiveData: LiveData<Boolean> = MutableLiveData(true)
                }
            }
        })
    }

    @After
    fun tearDown() {
        AppKoin.stop()
        StandInBillingClient.reset()
        server.stop()
    }

    /**
     * Loops for at most 5 s while isVip differs from expected, draining the main looper each
     * round; the final assertEquals fails with the actual value if the deadline passed.
     */
    private fun awaitVip(expected: Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (repository.isVip.value != expected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(expected, repository.isVip.value)
    }

    /**
     * Only create() is run, so whatever the activity decides in onCreate is visible through
     * isFinishing right away, without start or resume.
     */
    private fun openPaywall(): Activity {
        val intent = VipPopUpActivity.createIntent(context, EntryPoint.StickerPicker, "sticker.sky")
        return Robolectric.buildActivity(VipPopUpActivity::class.java, intent).create().get()
    }

    @Test
    fun paywallStaysOpenUnpaidAndCloses_onceATestGrantsASubscription() {
        repository.reset()
        awaitVip(false)
        assertFalse(openPaywall().isFinishing)

        // Granting alone changes nothing visible; reset() makes the repository query billing again
        // and pick up the subscription.
        StandInBillingClient.grant("com.garviria.renrenex.subscription.monthly", BillingClient.ProductType.SUBS)
        repository.reset()
        awaitVip(true)
        val paywall = openPaywall()
        assertTrue(paywall.isFinishing)
        val result = shadowOf(paywall)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // A default of -1 makes a missing extra fail, because no ordinal is negative.
        assertEquals(
            SubscriptionViewModel.Action.AlreadySubscriber.ordinal,
            result.resultIntent.getIntExtra("extra_action", -1)
        )
    }

    @Test
    fun popUpShowsOnEveryThirdOpenOnce_andNeverForVip() {
        // The show rules read the SharedPreferences that Koin provides, not the "vip_paywall" file
        // handed to the repository.
        val prefs = KoinJavaComponent.get<SharedPreferences>(SharedPreferences::class.java)
        repository.reset()
        awaitVip(false)

        // At count 2 it stays hidden and at 3 it shows; a second call at the same count 3 returns
        // false, so a call that returns true also records that it showed.
        prefs.edit().putInt("pref_key_times_user_open_app", 2).commit()
        assertFalse(VipPopUpActivity.shouldShowPopUp())
        prefs.edit().putInt("pref_key_times_user_open_app", 3).commit()
        assertTrue(VipPopUpActivity.shouldShowPopUp())
        assertFalse("shown once for the same open count", VipPopUpActivity.shouldShowPopUp())

        // First-launch entry points show the rollout only until it has been shown.
        assertTrue(VipPopUpActivity.shouldShowRollout(EntryPoint.StickerFirst))
        // The flag key is "subscription_rollout_" followed by the entry point's name; once it is
        // set, the rollout is hidden.
        prefs.edit().putBoolean("subscription_rollout_StickerFirst", true).commit()
        assertFalse(VipPopUpActivity.shouldShowRollout(EntryPoint.StickerFirst))

        StandInBillingClient.grant("com.garviria.renrenex.subscription.monthly", BillingClient.ProductType.SUBS)
        repository.reset()
        awaitVip(true)
        // 6 is a multiple of three and differs from the count 3 that already showed, so the false
        // here comes from the VIP state.
        prefs.edit().putInt("pref_key_times_user_open_app", 6).commit()
        assertFalse(VipPopUpActivity.shouldShowPopUp())
    }
}
