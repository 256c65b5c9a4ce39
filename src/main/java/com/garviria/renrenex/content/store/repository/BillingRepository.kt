/*
 * Declares billing state as MutableLiveData that callers can write, a one-shot query of Play
 * Billing purchases, and a stream turning purchases of given product ids into bundles.
 */
package com.garviria.renrenex.content.store.repository

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.garviria.renrenex.bundle.model.BundleBase
import io.reactivex.Observable
import io.reactivex.Single

interface BillingRepository {
	val purchaseCount: MutableLiveData<Int>

	val isPurchasing: MutableLiveData<Boolean>

	fun queryPurchases(): Single<List<Purchase>>

	fun observePurchases(productIds: List<String>): Observable<BundleBase>
}
