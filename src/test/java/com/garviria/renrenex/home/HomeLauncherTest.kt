package com.garviria.renrenex.home

import account.IdRes
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.menu.NavMenuFragment
import app.requests.FacebookAccount
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.garviria.renrenex.navmenu.NavMenuActivity
import com.garviria.util.android.AppHolder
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
import settingsmenu.SectionId
import testsupport.AppKoin

/**
 * The menu that Home opens: the menu screen as Home's header starts it, and as Home's settings
 * route starts it (HomeActivity.onRefreshRequested).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeLauncherTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHolder.init(app)
        // The manifest's Facebook provider, as Android creates it at start (Robolectric only on use).
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        AppKoin.start(app)
    }

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun navMenuOpensOnItsMainPageWithItsToolbarMenu() {
        val menu = Robolectric.buildActivity(NavMenuActivity::class.java, Intent(app, NavMenuActivity::class.java))
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val page = menu.supportFragmentManager.findFragmentById(IdRes.fragmentContainer) as NavMenuFragment
        val rows = firstList(page.requireView())
        assertTrue(rows.adapter!!.itemCount > 0)
        assertNotNull(shadowOf(menu).optionsMenu.findItem(IdRes.menuAction))
        // The Facebook SDK started through its provider, so the menu's Facebook row reads its state.
        assertTrue(FacebookSdk.isInitialized())
        assertFalse(GlobalContext.get().get<FacebookAccount>().isConnected)
    }

    @Test
    fun homesSettingsRouteOpensTheSettingsPageInTheMenusPageContainer() {
        val intent = Intent(app, NavMenuActivity::class.java)
            .putExtra("initial_page", SectionId.SETTINGS.eventValue)
        val menu = Robolectric.buildActivity(NavMenuActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val settings = menu.supportFragmentManager.findFragmentById(IdRes.navMenuContainer)
        assertTrue(settings is NavMenuFragment)
        assertEquals(1, menu.supportFragmentManager.backStackEntryCount)
    }

    private fun firstList(view: android.view.View): RecyclerView = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { runCatching { firstList(view.getChildAt(it)) }.getOrNull() }.first()
        else -> throw NoSuchElementException()
    }
}
