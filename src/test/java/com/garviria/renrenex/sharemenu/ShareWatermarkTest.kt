/*
 * Checks that both the share menu's remove-watermark offer and the Save export's watermark depend
 * on whether the watermark purchase is granted. Each test runs an unpaid pass first, then calls
 * grantWatermark, which grants the product through StandInBillingClient and resets
 * PurchaseRepository, and then builds a fresh share menu or view model that should read the paid
 * state. StandInBillingClient is reset before and after every test so that a grant never carries
 * into another test.
 */
package com.garviria.renrenex.sharemenu

import android.view.View
import com.android.billingclient.api.BillingClient
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.sharemenu.viewmodel.BuildSharerStateData
import com.garviria.renrenex.sharemenu.viewmodel.ShareMenuViewModel
import com.garviria.renrenex.start.StartApplication
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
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
import share.ActivityResultHelper
import stubs.billing.StandInBillingClient
import testsupport.AppKoin
import testsupport.UserCollage
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap

/**
 * The watermark stays on what the share menu shows and saves until the user has paid (the billing
 * stand-in answers unpaid unless the test grants the watermark purchase).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class ShareWatermarkTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication
    /**
     * Owns the collage the user made; it is closed first in tearDown.
     */
    private val made = UserCollage(app)

    @Before
    fun setUp() {
        // Ensures each test starts unpaid, whatever an earlier test granted.
        StandInBillingClient.reset()
    }

    @After
    fun tearDown() {
        made.close()
        StandInBillingClient.reset()
        AppKoin.stopAppStart()
        app.server.stop()
    }

    /**
     * Grants the product and then makes the repository read purchases again, so later share menus
     * and sharers see the paid state.
     */
    private fun grantWatermark() {
        StandInBillingClient.grant("com.garviria.renrenex.watermark", BillingClient.ProductType.INAPP)
        val purchases = GlobalContext.get().get<PurchaseRepository>()
        purchases.reset()
        // The block is non-null only while hasPurchases() is false, and that is the condition
        // await waits for.
        await { Unit.takeIf { !purchases.hasPurchases() } }
    }

    /** The share menu's offer to remove the watermark, once the menu shows the collage. */
    private fun removeOffer(menu: ShareMenuActivity): View {
        // The button is read only after the collage widget exists, so its visibility reflects the
        // purchase state and not the initial layout.
        await(30_000) { menu.findViewById<CollageView>(R.id.collage_view).collageWidget }!!
        return menu.findViewById(R.id.btn_remove_watermark)
    }

    /** The share menu that the editor's Done opens on the collage the user made offers to remove the watermark until paid. */
    @Test
    fun theShareMenuOffersToRemoveTheWatermarkUntilPaid() {
        made.openEditor()
        // The same Done intent is reused for the paid menu, so both passes show the same collage.
        val intent = made.done()
        val unpaid = Robolectric.buildActivity(ShareMenuActivity::class.java, intent).setup()
        val removal = removeOffer(unpaid.get())
        assertEquals("unpaid", View.VISIBLE, removal.visibility)
        // A finger's tap on the offer opens the watermark's purchase (its VIP offer first).
        awaitFrames { removal.takeIf { it.width > 0 } }
        // Clears earlier starts so that only activities started by the taps below are inspected.
        shadowOf(app).clearNextStartedActivities()
        // Starting at 0 makes the first poll tap at once, because the elapsed time is always over
        // 1,000 ms.
        var tapped = 0L
        assertNotNull("the offer opens the purchase", await(20_000) {
            // Taps again at most once a second until a tap answers, since taps made before the
            // view responds start nothing.
            if (System.currentTimeMillis() - tapped > 1_000) {
                tap(removal)
                tapped = System.currentTimeMillis()
            }
            // Each poll removes one started activity; any activity other than VipPopUpActivity is
            // dropped.
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == VipPopUpActivity::class.java.name }
        })
        // The unpaid menu is torn down before the grant, so only the paid menu is live in the
        // second pass.
        unpaid.pause().stop().destroy()

        grantWatermark()
        val paid = Robolectric.buildActivity(ShareMenuActivity::class.java, intent).setup()
        val offer = removeOffer(paid.get())
        // Polls for GONE because the button can hide after the menu first shows; on timeout the
        // result is null and the assertion fails.
        assertNotNull("paid: no removal is offered", await(30_000) { offer.takeIf { it.visibility == View.GONE } })
        paid.pause().stop().destroy()
    }

    /** Builds the Save sharer as the share menu does; true when its export adds the watermark. */
    private fun saveAddsWatermark(): Boolean {
        // The view is inert: it reports page 0, emits no clicks and ignores all setters, so the
        // view model acts only on the option emitted below.
        val view = object : ShareMenuView {
            override fun setCollage(collageProject: CollageGroup) = Unit
            override fun observePageIndex() = Observable.just(0)
            override fun release() = Unit
            override fun observeCloseClicks() = Observable.never<Unit>()
            override fun observeEditClicks() = Observable.never<Unit>()
            override fun isPlaying() = false
            override fun observePlaybackFinished() = Observable.never<Unit>()
            override fun onPause() = Unit
            override fun onResume() = Unit
            override fun setEditButtonVisible(show: Boolean) = Unit
            override fun setWatermarkVisible(show: Boolean) = Unit
            override fun observeWatermarkClicks() = Observable.never<Unit>()
        }
        val results = object : ActivityResultHelper {
            // Results never arrive and no activity is available, so the sharer is only built and
            // never run.
            override fun getActivity() = throw UnsupportedOperationException()
            override val resultStream = Observable.never<ActivityResultHelper.ShareResultEvent>()
            override fun startForResult(intent: android.content.Intent, requestCode: Int) = resultStream
        }
        // A one-page, 600 by 400 collage on a light gray background.
        val page = PageCollage.create(Collage.create(600, 400, Background.lightGray()))
        val sharer = ShareMenuViewModel(BuildSharerStateData(
            view, CollageGroup(1, listOf(page)), results, GlobalContext.get().get(), "editor", 0.3f,
            BehaviorSubject.create(), PublishSubject.create(), PublishSubject.create(), PublishSubject.create(),
            PublishSubject.create(), PublishSubject.create(), PublishSubject.create()
        ))
        sharer.emitOption(100)
        // Waits until the view model has built a current sharer with settings.
        val settings = await { sharer.currentSharer?.shareSettings }!!
        // Disposes this view model's subscriptions so the second call, made after the grant,
        // starts from a fresh view model.
        sharer.clearDisposables()
        return settings.hasAddWatermark
    }

    @Test
    fun savedImageGetsTheWatermarkUntilPaid() {
        assertTrue("unpaid: the saved image gets the watermark", saveAddsWatermark())

        // The same helper run again after the grant must report that no watermark is added.
        grantWatermark()
        assertFalse("paid: no watermark", saveAddsWatermark())
    }
}
