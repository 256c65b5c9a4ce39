package com.garviria.renrenex.start

import account.IdRes
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garviria.renrenex.activities.DataPrivacyActivity
import com.garviria.renrenex.content.store.view.ContentStoreFragment
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.home.HomeFragment
import com.garviria.renrenex.navmenu.NavMenuActivity
import com.garviria.renrenex.telveren.view.TelveRenPagerFragment
import com.garviria.renrenex.util.config.PICDeviceConfig
import com.garviria.util.config.ConfigManager
import com.garviria.util.config.ConfigPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import testsupport.AppKoin
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap

/**
 * The launcher starts as Android starts it: the real Application, then the activity of the launch
 * intent the package manager gives, HomeActivity, on its three pages (Create in front,
 * with the feed that the back end's stand-in serves). From Home's menu, Settings' Data privacy row
 * opens the consent screen, whose accepted consent reaches the stand-in (in en-GB, a GDPR region).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class LauncherStartTest {

    private val app = RuntimeEnvironment.getApplication() as StartApplication

    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        app.server.stop()
    }

    @Test
    fun launcherOpensHomeOnItsThreePages() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val pager = home.findViewById<ViewPager>(R.id.home_viewpager)
        // The pager's pages by position, under the tags its FragmentPagerAdapter gives them.
        val pages = (0..2).map { home.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$it")!! }
        assertEquals(
            listOf(TelveRenPagerFragment::class.java, HomeFragment::class.java, ContentStoreFragment::class.java),
            pages.map { it.javaClass }
        )
        assertEquals(1, pager.currentItem)

        // My collages on its device and cloud tabs, Create under its menu, the Store on its tabs.
        assertTrue(texts(pages[0].requireView()).containsAll(listOf("Device", "Cloud")))
        // Create's feed comes from the back end's stand-in (its first section, the Friends templates).
        val deadline = System.currentTimeMillis() + 10_000
        while ("Friends" !in texts(pages[1].requireView()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(texts(pages[1].requireView()).containsAll(listOf("Menu", "Friends", "Templates for two or more")))
        assertTrue(texts(pages[2].requireView()).containsAll(listOf("Stickers", "Backgrounds", "My items")))
    }

    @Test
    @Config(qualifiers = "en-rGB")
    fun homesMenuSettingsDataPrivacyRowSendsTheConsent() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val pager = home.findViewById<ViewPager>(R.id.home_viewpager)
        val create = home.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:1")!!
        // The device configuration that the stand-in serves is the current one.
        assertNotNull(await { GlobalContext.get().get<ConfigManager>().currentConfig as? PICDeviceConfig })
        shadowOf(app).clearNextStartedActivities()
        tap(create.requireView().findViewById(R.id.hamburger_menu))
        val menuIntent = shadowOf(app).nextStartedActivity
        assertEquals(NavMenuActivity::class.java.name, menuIntent.component!!.className)
        val menu = Robolectric.buildActivity(NavMenuActivity::class.java, menuIntent).setup().get()

        tapRow(menu, IdRes.fragmentContainer, "Settings")
        shadowOf(app).clearNextStartedActivities()
        tapRow(menu, IdRes.navMenuContainer, "Data privacy")
        val privacy = shadowOf(app).nextStartedActivity
        assertEquals(DataPrivacyActivity::class.java.name, privacy.component!!.className)
        val screen = Robolectric.buildActivity(DataPrivacyActivity::class.java, privacy).setup().get()
        // With no consent given yet, the screen asks for it: its form over the screen's text.
        tap(awaitFrames { screen.findViewById<View>(R.id.accept_consent)?.takeIf { it.isLaidOut } }!!)

        val sent = await { app.server.consents().firstOrNull() }!!
        val consent = sent.asJsonObject["consents"].asJsonArray[0].asJsonObject
        assertEquals("accept", consent["action"].asString)
        assertEquals("device", consent["type"].asString)
        // The stand-in's answer counts as a confirmed send.
        assertNotNull(await {
            ConfigPrefs.getSharedPreferences(app).getLong("pref_gdpr_timestamp_sending_to_server", -1).takeIf { it > 0 }
        })
    }

    /** Taps the row titled [title] on the menu page in [container] as a finger does, once its list shows it laid out. */
    private fun tapRow(menu: NavMenuActivity, container: Int, title: String) {
        val text = awaitFrames {
            menu.supportFragmentManager.findFragmentById(container)?.view
                ?.let { page -> shown(page).firstOrNull { it is TextView && it.isLaidOut && it.text.toString() == title } }
        }!!
        tap(generateSequence(text) { it.parent as? View }.first { it.parent is RecyclerView })
    }

    private fun texts(view: View): List<String> = shown(view).filterIsInstance<TextView>().map { it.text.toString() }

    private fun shown(view: View): List<View> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> listOf(view)
    }
}
