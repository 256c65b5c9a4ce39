/*
 * Runs under Robolectric with a plain Application, so Context, SharedPreferences and the main
 * Looper are real. Each test builds its own ConfigManager, preference file or event lookup and
 * shares nothing with the others. Only the first test swaps RxJava's io scheduler, and tearDown
 * puts it back after every test.
 */
package com.garviria.util.config

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.garviria.util.DebugFlags
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Settings lookup: the remote config in force, event periods, and the adder menu's switches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConfigTest {

    /**
     * A ConfigValues that differs only in the interstitial-ads flag, so a single boolean shows
     * which instance is in force.
     */
    private class Values(val ads: Boolean) : ConfigValues {
        override val isGooglePhotosEnabled = false
        override val reviewPromptBehavior: Int? = null
        override val isInterstitialAdsEnabled = ads
    }

    /**
     * Hands back fixed cached and fetched configs at once through Maybe.just and Single.just, with
     * no network or disk behind them.
     */
    private class Source(private val cached: ConfigValues, private val fetched: ConfigValues) : ConfigSource {
        override fun fetchConfig(): Single<ConfigValues> = Single.just(fetched)
        override fun getCachedConfig(): Maybe<ConfigValues> = Maybe.just(cached)
    }

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Clears the io scheduler handler set in the first test, so later tests run with RxJava's
     * default schedulers.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun configManagerServesCachedThenFetchedValues() {
        // A trampoline io scheduler runs the config work on the calling thread. Idling the main
        // looper afterwards runs anything queued there before the assertions read currentConfig.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val empty = Values(ads = false)
        val cached = Values(ads = true)
        val fetched = Values(ads = false)
        val manager = ConfigManager(context, Source(cached, fetched), empty)
        shadowOf(Looper.getMainLooper()).idle()
        // After construction the cached config (ads on) is expected in force, not the empty
        // fallback (ads off).
        assertTrue(manager.currentConfig.isInterstitialAdsEnabled)

        manager.refreshConfig()
        shadowOf(Looper.getMainLooper()).idle()
        // After refreshConfig the fetched instance itself is current. Keys the config does not
        // know are expected to read back as -1 and "DEFAULT".
        assertEquals(fetched, manager.currentConfig)
        assertEquals(-1L, manager.currentConfig.getLong("unknown"))
        assertEquals("DEFAULT", manager.currentConfig.getString("unknown"))
    }

    @Test
    fun endedEventsAreOutOfPeriod() {
        assertFalse(EventAvailability.isWithinPeriod("event_xmas_assets_2023"))
        assertTrue(EventAvailability.isBeforeEnd("event_xmas_assets_2023"))
        assertTrue(EventAvailability.isAfterStart("event_xmas_assets_2023"))
        // An event name with no entry is expected to be outside any period.
        assertFalse(EventAvailability.isWithinPeriod("no_such_event"))
    }

    @Test
    fun adderMenuSwitchesNeedDebugButWatermarkUnlockDoesNot() {
        // DebugFlags must be initialised with a context before isDebug is read.
        DebugFlags.init(context)
        val prefs = context.getSharedPreferences("adder_menu_test", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("pref_key_adder_menu_debug_panel", true).commit()
        val menu = AdderMenuPrefs(prefs)
        // The stored switch is true, yet the expected result is exactly DebugFlags.isDebug(). So
        // the panel reads as on only when debug is on as well.
        assertEquals(DebugFlags.isDebug(), menu.getDebugPanel())
        // The watermark unlock starts off and is turned on by unlockWatermark alone, with no debug
        // condition.
        assertFalse(menu.getWatermarkUnlock())
        menu.unlockWatermark()
        assertTrue(menu.getWatermarkUnlock())
    }
}
