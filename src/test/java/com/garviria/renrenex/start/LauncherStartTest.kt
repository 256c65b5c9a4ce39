package com.garviria.renrenex.start

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garviria.renrenex.content.store.view.ContentStoreFragment
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.home.HomeFragment
import com.garviria.renrenex.telveren.view.TelveRenFragment3
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import testsupport.AppKoin

/**
 * The launcher starts as Android starts it: the real Application, then the activity of the launch
 * intent the package manager gives, HomeActivity, on its three pages (Create in front,
 * with the feed that the back end's stand-in serves).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class LauncherStartTest {

    private val app = RuntimeEnvironment.getApplication()
    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        (app as StartApplication).server.stop()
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
            listOf(TelveRenFragment3::class.java, HomeFragment::class.java, ContentStoreFragment::class.java),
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

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
