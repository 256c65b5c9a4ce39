/*
 * Runs the whole app under StartApplication. It launches HomeActivity from the launcher intent,
 * taps through to the store's Backgrounds tab, taps the action button on the "Patterns" row, and
 * then builds the activity the app tried to start. Each step waits, with await or awaitFrames, for
 * views to appear and reach their final position, so taps land only on laid-out views. Started
 * activities are cleared before each tap, so the intent read next is the one that tap caused. The
 * last check reads the bundle's ctaStatus from the BackgroundBundleViewModel scoped to the Home
 * activity.
 */
package com.garviria.renrenex.content.store.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.eltanix.BackgroundBundleViewModel
import app.store.CtaStatus
import com.google.android.material.tabs.TabLayout
import com.garviria.renrenex.content.store.view.list.BackgroundBundleFragment
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.start.StartApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap

/**
 * From Home's Store page, a VIP-only background bundle (the stand-in's "Patterns") opens the VIP
 * paywall from its button; while Play answers unpaid the paywall stays open and the bundle locked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class StoreVipBundleTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication

    @After
    fun tearDown() {
        // Koin is stopped first, then the server the app started.
        AppKoin.stopAppStart()
        app.server.stop()
    }

    @Test
    fun vipOnlyBundleOpensThePaywall_andStaysLocked() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val homePager = home.findViewById<ViewPager>(R.id.home_viewpager)
        // Home's Store button, then the store's Backgrounds tab.
        tap(home.findViewById(R.id.btn_store))
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", and
        // position 2 is the store page.
        val store = home.supportFragmentManager.findFragmentByTag("android:switcher:${homePager.id}:2")!!
        // The pager slides in its draw pass (computeScroll), which Robolectric's legacy graphics skip: each frame runs it.
        awaitFrames { homePager.computeScroll(); store.requireView().takeIf { IntArray(2).also(it::getLocationInWindow)[0] == 0 } }!!
        tap(store.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view)

        // This waits until exactly one BackgroundBundleFragment exists and has a view.
        val backgrounds = await { store.childFragmentManager.fragments.filterIsInstance<BackgroundBundleFragment>().singleOrNull()?.view }!!
        val list = backgrounds.findViewById<RecyclerView>(R.id.item_list)
        // Only the list's attached children are searched, so the row must be laid out, not just
        // present in the adapter.
        fun row(title: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.captionText)?.text == title }
        shadowOf(app).clearNextStartedActivities()
        // An x of 0 means the row sits at the window's left edge, which shows the tab slide has
        // finished.
        tap(awaitFrames { row("Patterns")?.takeIf { IntArray(2).also(it::getLocationInWindow)[0] == 0 } }!!.findViewById(R.id.actionButton))

        val paywallIntent = await { shadowOf(app).nextStartedActivity }!!
        assertEquals(VipPopUpActivity::class.java.name, paywallIntent.component!!.className)
        // ARG_FROM_ID carries the product id of the tapped bundle.
        assertEquals("com.garviria.renrenex.background.patterns", paywallIntent.getStringExtra(VipPopUpActivity.ARG_FROM_ID))
        val paywall = Robolectric.buildActivity(VipPopUpActivity::class.java, paywallIntent).setup().get()
        // Setting up the paywall does not finish it.
        assertFalse(paywall.isFinishing)
        // Its buy button, once the sheet has peeked in, starts Play's purchase flow for the subscription.
        val buy = awaitFrames { paywall.findViewById<View>(R.id.screenCtaButton).takeIf { IntArray(2).also(it::getLocationInWindow)[1] + it.height in 1..it.rootView.height } }!!
        shadowOf(app).clearNextStartedActivities()
        // The buy button is tapped only once its bottom edge lies within the root view's height.
        tap(buy)
        assertEquals(IapDelegateActivity::class.java.name, await { shadowOf(app).nextStartedActivity }!!.component!!.className)
        // Starting the purchase flow leaves the paywall open.
        assertFalse(paywall.isFinishing)

        val bundles = home.getViewModel<BackgroundBundleViewModel>().combinedBundles.value.orEmpty()
        // With no VIP granted, the bundle still reads VipOnly.
        assertTrue(bundles.first { it.storeBundle.productId.endsWith("patterns") }.ctaStatus is CtaStatus.VipOnly)
    }
}
