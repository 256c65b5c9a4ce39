package com.garviria.renrenex.content.store.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.store.StoreBundle
import app.store.StoreBundleItem
import com.garviria.renrenex.bundle.model.BundleBase
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.rxutil.Opt
import io.reactivex.Single
import java.io.IOException

/**
 * Bundle lookup, paging, download and install for the store. Some members return lazy Singles and
 * others expose LiveData; getBundlePage is the only one that blocks and throws.
 */
interface StickerBundleRepository {

    /**
     * LiveData holding the currently selected [StoreBundle].
     */
    val selectedBundle: LiveData<StoreBundle?>

    /**
     * Removes the specified bundles from the current bundle list.
     */
    fun removeBundles(productIds: List<String>)

    /**
     * Fetches a bundle by product ID and returns it wrapped in [Opt].
     */
    fun fetchBundle(productId: String): Single<Opt<StoreBundle>>

    /**
     * progressLiveData is nullable. Callers that track no progress may pass null.
     */
    fun downloadBundle2(
        bundle: StoreBundle,
        progressLiveData: MutableLiveData<Int>?
    ): Single<BundleBase>

    /**
     * Get all bundle loading results. We support pagination.
     */
    val bundleLiveData: LoadMoreLiveData<StoreBundle>

    fun fetchFeaturedBundles(): Single<Opt<StoreBundle>>

    /**
     * Unlike the Single-returning methods, this reports failure by throwing IOException. The
     * offset is a Long, while limit is an Int.
     */
    @Throws(IOException::class)
    fun getBundlePage(limit: Int, offset: Long): DataWithLoadMoreInfo<StoreBundle>

    val purchasableBundles: LiveData<List<StoreBundle>>

    /**
     * Exposed as MutableLiveData, so holders of the repository can also post to it.
     */
    val ownedBundles: MutableLiveData<List<StoreBundle>>

    fun getInstalledBundle(
        bundle: BundleBase,
        progressLiveData: MutableLiveData<Int>?
    ): Single<BundleBase>

    val installedBundles: Single<List<StoreBundle>>

    val availableBundles: Single<List<StoreBundle>>

    fun markItemsUsed(usedItems: List<StoreBundleItem>)

    interface DownloadProgressListener {
        fun onProgress(progress: Int)
        fun onComplete()
    }
}
