/*
 * Checks the ctaStatus that StoreBundleMapper.toBundleItem derives for one sticker bundle. The
 * inputs are the bundle's purchase method, its price and its installed flag, plus the list of
 * purchased product ids and the VIP flag. bundle() and state() fix everything else, so each
 * assertion varies only these inputs and reads back a single status.
 */
package com.garviria.renrenex.content.store.domain

import app.store.CtaStatus
import app.store.Price
import app.store.PurchaseType
import app.store.StoreBundle
import com.garviria.renrenex.bundle.model.BundleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The store's call-to-action state of a bundle: free, owned, installed, IAP-only, VIP-only, and
 * what a VIP subscription unlocks.
 */
class StoreBundleStateTest {

    private fun bundle(id: String, method: PurchaseType, price: Price, installed: Boolean = false) =
        StoreBundle(
            productId = id, productType = BundleType.Sticker, title = id, description = "",
            thumbnailUrl = "", promotion = null, price = price, productSku = id, isNew = false,
            purchaseMethod = method, isInstalled = installed, items = emptyList(), backgroundColor = 0
        )

    private val free = Price(null, 0f)
    private val paid = Price("$1.99", 1.99f)

    /**
     * purchased and vip default to nothing bought and no VIP, so any case that doesn't set them is
     * an unpaid user.
     */
    private fun state(b: StoreBundle, purchased: List<String> = emptyList(), vip: Boolean = false) =
        StoreBundleMapper.toBundleItem(b, purchased, vip).ctaStatus

    @Test
    fun freeBundles() {
        assertEquals(CtaStatus.Free, state(bundle("a", PurchaseType.Free, free)))
        // Setting installed alone turns Free into Owned.
        assertEquals(CtaStatus.Owned, state(bundle("a", PurchaseType.Free, free, installed = true)))
        // A free bundle never shows a price, even when its method says otherwise.
        assertEquals(CtaStatus.Free, state(bundle("a", PurchaseType.Purchase, free)))
    }

    @Test
    fun boughtBundlesAreOwnedIgnoringCase() {
        // The id "Pack.A" is matched by the purchased "pack.a". A bundle that is bought but not
        // installed is Downloadable; once installed, the same bundle is Owned.
        assertEquals(CtaStatus.Downloadable, state(bundle("Pack.A", PurchaseType.Purchase, paid), listOf("pack.a")))
        assertEquals(CtaStatus.Owned, state(bundle("pack.a", PurchaseType.Purchase, paid, installed = true), listOf("pack.a")))
    }

    @Test
    fun lockedBundlesShowTheirWayToBuy() {
        // These statuses are checked with `is`, so only the kind of status is compared, not
        // anything it carries.
        assertTrue(state(bundle("a", PurchaseType.Purchase, paid)) is CtaStatus.IapOnly)
        assertTrue(state(bundle("a", PurchaseType.Subscription, paid)) is CtaStatus.VipOnly)
        assertTrue(state(bundle("a", PurchaseType.PurchaseOrSubscription, paid)) is CtaStatus.VipAndIap)
        // Another product's purchase unlocks nothing.
        assertTrue(state(bundle("a", PurchaseType.Subscription, paid), listOf("b")) is CtaStatus.VipOnly)
    }

    @Test
    fun vipUnlocksSubscriptionBundlesOnly() {
        // VIP unlocks a Subscription bundle as ReadyToDownload. An installed
        // PurchaseOrSubscription bundle shows Installed, not the Owned that a bought, installed
        // bundle shows.
        assertEquals(CtaStatus.ReadyToDownload, state(bundle("a", PurchaseType.Subscription, paid), vip = true))
        assertEquals(CtaStatus.Installed, state(bundle("a", PurchaseType.PurchaseOrSubscription, paid, installed = true), vip = true))
        // VIP does not unlock a Purchase-only bundle, which stays IapOnly.
        assertTrue(state(bundle("a", PurchaseType.Purchase, paid), vip = true) is CtaStatus.IapOnly)
    }
}
