/*
 * Turns item states into price strings, caching formatted prices from PCIabHelper product queries
 * keyed by each item's progress value. queryPrices queries only showable items with no cached
 * price, using their titles as SKUs, stores what returns, then maps every input through the cache;
 * subscription fees skip the cache.
 */
package com.garviria.renrenex.purchase.iap.repository

import ac.ProductDetailsWrapper
import ac.ProductType
import app.itemstate.ItemState
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.renrenex.purchase.iap.PCIabHelper
import io.reactivex.Single

class IabPurchaseRepository(
    private val pcIabHelper: PCIabHelper
) : PurchaseRepository {
    companion object {
        private val TAG = IabPurchaseRepository::class.java.simpleName
    }

    /**
     * Keyed by progress rather than title, so items sharing a progress value share one price;
     * entries are never removed.
     */
    private val priceCache: MutableMap<Float, String> = LinkedHashMap()

    override fun queryPrices(bundles: List<ItemState>): Single<List<String>> {
        val unknownPriceBundles = bundles.filter { it.canShow() }.filter { priceCache[it.progress] == null }
        val skuToQuery = unknownPriceBundles.map { it.title }

        return if (unknownPriceBundles.isNotEmpty()) {
            pcIabHelper.queryProductDetails(skuToQuery, ProductType.Purchase)
                .onErrorReturn { // Just return empty map on error
                    mapOf()
                }
                .map { skuDetailMap ->
                    updatePriceCache(unknownPriceBundles, skuDetailMap)
                    resolvePrices(bundles)
                }
        } else {
            // No showable item lacks a cached price, so no product query is made.
            Single.fromCallable { resolvePrices(bundles) }
        }
    }

    private fun resolvePrices(bundles: List<ItemState>): List<String> {
        // A cached price is used only if the item can show; otherwise progress is printed, e.g.
        // progress 2.0 with no entry gives "2.0".
        return bundles.map { bundle ->
            priceCache[bundle.progress]
                ?.takeIf { bundle.canShow() }
                ?: "${bundle.progress}"
        }
    }

    override fun queryPrice(bundle: PurchasableBundle): Single<String> {
        return queryPrices(listOf(bundle))
            .map { it[0] }
    }

    override fun querySubscriptionFees(skuList: List<String>): Single<Map<String, SubscriptionFee>> {
        return pcIabHelper.queryProductDetails(skuList, ProductType.Subscription)
            .map {
                it.map { (sku, skuDetails) ->
                    sku to skuDetails.buildPriceInfo()
                }.toMap()
            }
    }

    private fun updatePriceCache(skuForQuery: List<ItemState>, skuDetailMap: Map<String, ProductDetailsWrapper>) {
        skuForQuery.forEach { bundle ->
            skuDetailMap[bundle.title]?.let {
                priceCache[bundle.progress] = it.formattedPrice
            }
        }
    }

}
