package com.garviria.renrenex.home

import account.IdRes
import account.StringRes
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.NavMenuFragment
import app.requests.FacebookAccount
import com.android.billingclient.api.BillingClient
import com.facebook.FacebookSdk
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.navmenu.NavMenuActivity
import com.garviria.renrenex.start.StartApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import settingsmenu.SectionId
import stubs.billing.StandInBillingClient
import testsupport.AppKoin
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap

/**
 * The menu that Home opens: the menu screen as Home's header starts it, and as Home's settings
 * route starts it (HomeActivity.onRefreshRequested); its Settings page's Restore.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class HomeLauncherTest {

    private val app = RuntimeEnvironment.getApplication() as StartApplication

    @Before
    fun setUp() = StandInBillingClient.reset()

    @After
    fun tearDown() {
        StandInBillingClient.reset()
        AppKoin.stopAppStart()
        app.server.stop()
    }

    @Test
    fun navMenuOpensOnItsMainPageWithItsToolbarMenu() {
        val menu = Robolectric.buildActivity(NavMenuActivity::class.java, Intent(app, NavMenuActivity::class.java))
            .setup().get()
        // Runs the work posted to the main looper, such as fragment transactions, before the views
        // are inspected.
        shadowOf(Looper.getMainLooper()).idle()

        val page = menu.supportFragmentManager.findFragmentById(IdRes.fragmentContainer) as NavMenuFragment
        // The list is searched for inside the page's view rather than looked up by id.
        val rows = firstList(page.requireView())
        assertTrue(rows.adapter!!.itemCount > 0)
        assertNotNull(shadowOf(menu).optionsMenu.findItem(IdRes.menuAction))
        // The Facebook SDK started through its provider, so the menu's Facebook row reads its state.
        assertTrue(FacebookSdk.isInitialized())
        // The account comes from Koin's global container. With no login in the test it must report
        // not connected.
        assertFalse(GlobalContext.get().get<FacebookAccount>().isConnected)
    }

    @Test
    fun homesSettingsRouteOpensTheSettingsPageInTheMenusPageContainer() {
        val intent = Intent(app, NavMenuActivity::class.java)
            .putExtra("initial_page", SectionId.SETTINGS.eventValue)
        val menu = Robolectric.buildActivity(NavMenuActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Settings lands in navMenuContainer, not the main page's fragmentContainer, and its
        // transaction adds one back-stack entry.
        val settings = menu.supportFragmentManager.findFragmentById(IdRes.navMenuContainer)
        assertTrue(settings is NavMenuFragment)
        assertEquals(1, menu.supportFragmentManager.backStackEntryCount)
    }

    /**
     * Launcher -> Home -> the header's menu button -> Settings -> Restore: unpaid, nothing to
     * restore; with a sticker bundle the test grants, the restore fetches and installs it.
     */
    @Test
    fun settingsRestoreTellsNothingToRestore_andRestoresAGrantedBundle() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        // Clears launch-time activity starts, so nextStartedActivity gives the intent the menu tap
        // sends.
        shadowOf(app).clearNextStartedActivities()
        tap(home.findViewById(R.id.hamburger_menu))
        // The intent Home started is replayed by hand to build the menu activity.
        val menu = Robolectric.buildActivity(NavMenuActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // A finger's tap on the row once it is laid out: the Settings page lies over the menu's own rows.
        fun tapRow(container: Int, text: Int) = tap(awaitFrames {
            menu.supportFragmentManager.findFragmentById(container)?.view?.let(::firstList)?.let { list ->
                (0 until list.childCount).map(list::getChildAt)
                    .firstOrNull { it.isLaidOut && it.findViewById<TextView>(IdRes.menuTitle)?.text?.toString() == app.getString(text) }
            }
        }!!)
        // The Settings row is on the main page; Restore is on the Settings page, in the other
        // container.
        tapRow(IdRes.fragmentContainer, StringRes.settings)
        tapRow(IdRes.navMenuContainer, StringRes.restore)
        // await polls until the toast text is non-null.
        assertEquals("No purchases to restore", await { ShadowToast.getTextOfLatestToast() })

        val sky = "com.garviria.renrenex.sticker.sky"
        StandInBillingClient.grant(sky, BillingClient.ProductType.INAPP)
        // Clears the earlier toast, so await waits for the new one instead of returning the old
        // text.
        ShadowToast.reset()
        tapRow(IdRes.navMenuContainer, StringRes.restore)
        // After "no purchases", success is told only when bundles came back.
        assertEquals("Your purchases are restored", await(30_000) { ShadowToast.getTextOfLatestToast() })
        val owned = GlobalContext.get().get<BundleRepository>().ownedBundles
        // The repository's owned bundles must include the product; a success toast alone is not
        // enough.
        assertNotNull(await { owned.value.orEmpty().firstOrNull { it.productId == sky } })
    }

    /**
     * Depth-first search for the first RecyclerView. A child with none throws
     * NoSuchElementException, which runCatching turns into null so the search moves to the next
     * child. A view with none anywhere throws to the caller.
     */
    private fun firstList(view: android.view.View): RecyclerView = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { runCatching { firstList(view.getChildAt(it)) }.getOrNull() }.first()
        else -> throw NoSuchElementException()
    }
}
