/*
 * Turns store bundle lists into UI models carrying a call-to-action status. collectBundles merges
 * built-in, installed and purchasable bundles, using the purchasable catalogue only when online.
 * collectStickers concatenates recent, built-in and installed stickers, followed by backgrounds.
 * toBundleItem pairs a bundle's thumbnails with the status chosen by resolveBundleState from the
 * free flag, ownership, VIP status, purchase method and install state.
 */
package com.garviria.renrenex.content.store.domain

import app.store.BundleUiModel
import app.store.CtaStatus
import app.store.PurchaseType
import app.store.StoreBundle
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.toMapByKey

object StoreBundleMapper {

    /**
     * Checks run in a fixed order: free, then owned, then priced by purchase method, then a
     * fallback. Example: an uninstalled Subscription bundle with no purchase record gives
     * VipOnly(price) to a non-VIP user, but ReadyToDownload to a VIP user, because VIP counts as
     * ownership.
     */
    private fun resolveBundleState(
        bundle: StoreBundle,
        purchasedProducts: List<String>,
        isVipUser: Boolean,
    ): CtaStatus {
        // VIP users get Installed and ReadyToDownload where other users get Owned and
        // Downloadable.
        val installStatus = if (isVipUser) CtaStatus.Installed else CtaStatus.Owned

        val ready = if (isVipUser) CtaStatus.ReadyToDownload else CtaStatus.Downloadable

        if (bundle.isFree) {
            return if (!bundle.isInstalled) CtaStatus.Free else installStatus
        }

        // Product ids match case-insensitively. A VIP user owns every Subscription or
        // PurchaseOrSubscription bundle even without a purchase record.
        val alreadyOwned =
            purchasedProducts.any { it.equals(bundle.productId, ignoreCase = true) }
                || (isVipUser && (bundle.purchaseMethod == PurchaseType.Subscription
                || bundle.purchaseMethod == PurchaseType.PurchaseOrSubscription))

        if (alreadyOwned) {
            return if (bundle.isInstalled) installStatus else ready
        }

        // Decide by purchase method (VIP-only / IAP-only / VIP+IAP)
        when (bundle.purchaseMethod) {
            PurchaseType.PurchaseOrSubscription -> {
                return CtaStatus.VipAndIap(bundle.price)
            }

            PurchaseType.Purchase -> {
                return CtaStatus.IapOnly(bundle.price)
            }

            PurchaseType.Subscription -> {
                return CtaStatus.VipOnly(bundle.price)
            }

            else -> {}
        }
        // Reached for purchase methods not matched above; such a bundle gets the same status as an
        // owned one.
        return if (bundle.isInstalled) installStatus else ready
    }

    fun collectBundles(
        optBuildInBundles: Opt<List<StoreBundle>>,
        optInstallBundles: Opt<List<StoreBundle>>,
        optPurchasableBundles: Opt<List<StoreBundle>>,
        hasInternet: Boolean
    ): List<StoreBundle> {
        // Online, the purchasable list decides which bundles appear and in what order. An
        // installed copy replaces its purchasable entry but takes the purchasable purchaseMethod.
        // Example: purchasable [A, B] with installed [B'] gives [A, B' using B's method], and
        // installed bundles missing from the purchasable list are dropped. Offline, the installed
        // list is used unchanged.
        val mergedInstallBundles: Opt<List<StoreBundle>> =
            if (hasInternet) {
                Opt(
                    optPurchasableBundles.valueOrNull?.let { purchasableBundles ->
                        val installMap =
                            optInstallBundles.toMapByKey { it.productId }

                        purchasableBundles.map { pb ->
                            val inst = Opt(installMap[pb.productId])
                            if (inst.isPresent())
                                inst.valueOrNull!!.copy(
                                    purchaseMethod = pb.purchaseMethod
                                )
                            else
                                pb
                        }
                    }
                )
            } else {
                optInstallBundles
            }
        // Built-in bundles come first, followed by the merged list.
        val nonBuildInList = optBuildInBundles.zip(mergedInstallBundles) { buildIn, nonBuildIn ->
            buildIn + nonBuildIn
        }
        return nonBuildInList.mapOr(emptyList()) { it }
    }

    fun collectStickers(
        optRecentStickers: Opt<List<StoreBundle>>,
        optBuildInStickers: Opt<List<StoreBundle>>,
        optInstalledStickers: Opt<List<StoreBundle>>,
        optBuildInBackgrounds: Opt<List<StoreBundle>>,
        optInstalledBackgrounds: Opt<List<StoreBundle>>,
    ): List<StoreBundle> {
        val stickers = mutableListOf<StoreBundle>().apply {

            val recent = optRecentStickers.valueOrNull?.let {
                // If the first recent bundle has no items, the whole recent group is dropped
                // rather than showing an empty entry.
                if (it.isNotEmpty() && it[0].items.isEmpty()) {
                    emptyList()
                } else {
                    it
                }
            }
            addAll(recent ?: emptyList())
            addAll(optBuildInStickers.valueOrNull ?: emptyList())
            addAll(optInstalledStickers.valueOrNull ?: emptyList())
        }

        val backgrounds = mutableListOf<StoreBundle>().apply {
            addAll(optBuildInBackgrounds.valueOrNull ?: emptyList())
            addAll(optInstalledBackgrounds.valueOrNull ?: emptyList())
        }

        // All sticker bundles come before all background bundles.
        return stickers + backgrounds
    }

    fun toBundleItem(
        bundle: StoreBundle,
        purchasedProducts: List<String>,
        isVipUser: Boolean,
    ): BundleUiModel {
        // Thumbnails follow the bundle's item order.
        val thumbnails = bundle.items.map { it.thumbnailUrl }

        val ctaState = resolveBundleState(bundle, purchasedProducts, isVipUser)
        return BundleUiModel(thumbnails, bundle, ctaState)
    }

    /**
     * Each bundle is mapped on its own against the same purchase list and VIP flag, and input
     * order is kept.
     */
    fun toBundleItems(
        bundles: List<StoreBundle>,
        purchasedProducts: List<String>,
        isVipUser: Boolean,
    ) = bundles.map { bundle -> toBundleItem(bundle, purchasedProducts, isVipUser) }
}
