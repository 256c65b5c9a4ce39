/*
 * Describes the purchase state contract with no implementation here. VIP status, purchased item
 * ids, loading and purchasing flags and the current subscription are each exposed as LiveData
 * snapshots, Rx change streams or one-shot calls.
 */
package com.garviria.renrenex.purchase.repository

import androidx.lifecycle.LiveData
import com.garviria.renrenex.purchase.subscription.PcSubscription
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface PurchaseRepository {
    val isVip: LiveData<Boolean>

    fun queryVipStatus(): Single<Boolean>

    fun updateItems(items: List<String>): Completable

    fun reset()
    val isPurchasing: LiveData<Boolean>
    val purchasedItemsChanges: Observable<List<String>>
    val isVipChanges: Observable<Boolean>

    val purchasedItems: LiveData<List<String>>
    val isLoading: LiveData<Boolean>

    /**
     * Null when no subscription is held, so callers must handle its absence.
     */
    val subscription: PcSubscription?
    val subscriptionChanges: Observable<Boolean>
    fun hasPurchases(): Boolean
}
