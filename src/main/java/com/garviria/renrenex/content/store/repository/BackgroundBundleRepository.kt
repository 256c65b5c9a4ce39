/*
 * Declares the bundle data source. It offers a LiveData list and a paged list of bundles,
 * snapshots of downloaded and cached bundles, a blocking page loader, product sync, single-bundle
 * lookup and Rx downloads that can report progress.
 */
package com.garviria.renrenex.content.store.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.bundle.model.BundleBase
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.rxutil.Opt
import io.reactivex.Single
import java.io.IOException
import app.store.StoreBundle

/**
 * Provides raw data repository of Bundles.
 */
interface BackgroundBundleRepository {
	val bundles: LiveData<List<StoreBundle>>
	val pagedBundles: LoadMoreLiveData<StoreBundle>
	val downloadedBundles: List<StoreBundle>
	val cachedBundles: List<StoreBundle>

	/**
	 * This is a blocking call that may throw IOException. BackgroundBundlePagingLiveData calls it
	 * with limit 60 and an offset parsed from its cursor.
	 */
	@Throws(IOException::class)
	fun loadBundlePage(
		limit: Int,
		offset: Long,
	): DataWithLoadMoreInfo<StoreBundle>

	fun syncProducts(productIds: List<String>)

	fun fetchBundle(bundleId: String): Single<Opt<StoreBundle>>

	/**
	 * progressLiveData is nullable, so callers that do not need progress updates can pass null.
	 */
	fun downloadBundle(
		bundle: StoreBundle,
		progressLiveData: MutableLiveData<Int>?,
	): Single<BundleBase>

	fun downloadPurchasedBundle(
		bundle: PurchasableBundle,
		progressLiveData: MutableLiveData<Int>?,
	): Single<BundleBase>
}
