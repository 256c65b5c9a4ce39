package com.garviria.renrenex.content.store.view

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.eltanix.BackgroundBundleViewModel
import app.store.CtaStatus
import com.garviria.renrenex.content.store.view.list.BackgroundBundleFragment
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeActivity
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
import testsupport.awaitFrames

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
        AppKoin.stopAppStart()
        app.server.stop()
    }

    @Test
    fun vipOnlyBundleOpensThePaywall_andStaysLocked() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val homePager = home.findViewById<ViewPager>(R.id.home_viewpager)
        homePager.currentItem = 2
        val store = home.supportFragmentManager.findFragmentByTag("android:switcher:${homePager.id}:2")!!
        store.requireView().findViewById<ViewPager2>(R.id.tab_pager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()

        val backgrounds = store.childFragmentManager.fragments.filterIsInstance<BackgroundBundleFragment>().single()
        val list = backgrounds.requireView().findViewById<RecyclerView>(R.id.item_list)
        fun row(title: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.captionText)?.text == title }
        awaitFrames { row("Patterns") }!!.findViewById<android.view.View>(R.id.actionButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val paywallIntent = shadowOf(home).nextStartedActivity
        assertEquals(VipPopUpActivity::class.java.name, paywallIntent.component!!.className)
        assertEquals("com.garviria.renrenex.background.patterns", paywallIntent.getStringExtra(VipPopUpActivity.ARG_FROM_ID))
        val paywall = Robolectric.buildActivity(VipPopUpActivity::class.java, paywallIntent).create().get()
        assertFalse(paywall.isFinishing)

        val bundles = home.getViewModel<BackgroundBundleViewModel>().combinedBundles.value.orEmpty()
        assertTrue(bundles.first { it.storeBundle.productId.endsWith("patterns") }.ctaStatus is CtaStatus.VipOnly)
    }
}
