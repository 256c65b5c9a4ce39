package com.garviria.renrenex.content.store.repository

import androidx.lifecycle.MutableLiveData
import ac.ProductType
import com.android.billingclient.api.Purchase
import com.garviria.renrenex.bundle.model.BundleBase
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.renrenex.purchase.iap.PCIabHelper
import com.garviria.util.rxutil.observeMainObservable
import com.google.gson.Gson
import http.StoreGraphqlQueries
import io.reactivex.Observable
import io.reactivex.Single
import app.network2.StoreApi
import app.network2.executeGraphql
import org.json.JSONObject
import retrofit2.Retrofit
import app.util.tryOrNull
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

class BundleProductRepository(
    private val stickerBundleRepository: StickerBundleRepository,
    private val backgroundBundleRepository: BackgroundBundleRepository,
    private val pcIabHelper: PCIabHelper,
    retrofit: Retrofit,
) : BillingRepository {
    private var isLoading = MutableLiveData(false)
    private val running = AtomicBoolean(false)
    private val progress = MutableLiveData<Int>()

    private val api: StoreApi = retrofit.create(StoreApi::class.java)

    private var loadedCount = 0
    private var totalCount = -1

    override val purchaseCount: MutableLiveData<Int>
        get() = progress

    override val isPurchasing: MutableLiveData<Boolean>
        get() = isLoading

    override fun queryPurchases(): Single<List<Purchase>> {
        return pcIabHelper.queryPurchases(ProductType.Purchase)
    }

    /**
     * Called off the main thread, as it queries the back end: the first values are posted, and the
     * emissions come on the main thread, where LiveData.setValue must be called. A call made while
     * a run is still going returns an empty Observable and starts nothing.
     */
    override fun observePurchases(productIds: List<String>): Observable<BundleBase> {
        if (isLoading.value == true || !running.compareAndSet(false, true)) {
            return Observable.empty()
        }

        isLoading.postValue(true)
        progress.postValue(0)
        totalCount = productIds.size
        loadedCount = 0

        val bundles = mutableListOf<PurchasableBundle>()
        // Bundle details are queried in batches of 50 product ids
        for (i in 0 until productIds.size step 50) {
            // For example, 120 ids give the sublists 0–50, 50–100 and 100–120. All batches are
            // queried before the Observable is returned.
            val groupedIds = productIds.subList(i, min(productIds.size, i + 50))
            queryBundles(groupedIds, bundles)
        }
        return Observable.fromIterable(bundles)
            .flatMap { bundle: PurchasableBundle ->
                // Bundles of an unknown type never emit
                val bundleType = tryOrNull { BundleType.fromName(bundle.type) }
                    ?: return@flatMap Observable.empty()

                when (bundleType) {
                    BundleType.Background -> backgroundBundleRepository.downloadPurchasedBundle(
                        bundle, null
                    ).toObservable()

                    BundleType.Sticker -> stickerBundleRepository.getInstalledBundle(
                        bundle, null
                    ).toObservable()
                }
            }
            .observeMainObservable()
            .doOnNext {
                // Progress is truncated to a whole percent: 3 of 8 gives 37.
                loadedCount++
                progress.value = (loadedCount * 100.0f / totalCount).toInt()
            }
            .doFinally {
                // Also runs on error or disposal, which clears the busy flag so another run can
                // start.
                resetProgress()
            }
    }

    private fun queryBundles(
        productsToQuery: List<String>,
        bundles: MutableList<PurchasableBundle>
    ) {
        val query = StoreGraphqlQueries.bundlesByProductIds(productsToQuery)
        val data = api.executeGraphql(query)

        // Keys under data are one alias per product id. A null value means no bundle for that id
        // and is skipped. Bundles follow the JSON key order, not the order of the requested ids.
        val json = JSONObject(data).getJSONObject("data")
        val iterator = json.keys()
        while (iterator.hasNext()) {
            val productId = iterator.next()
            if (!json.isNull(productId)) {
                val bundleJsonString = json.getJSONObject(productId).toString()
                val bundle = Gson().fromJson(bundleJsonString, PurchasableBundle::class.java)
                bundles.add(bundle)
            }
        }
    }

    private fun resetProgress() {
        isLoading.value = false
        running.set(false)
        totalCount = -1
        loadedCount = 0
        // Reports 100 even when the run ended early or failed.
        progress.value = 100
    }
}
