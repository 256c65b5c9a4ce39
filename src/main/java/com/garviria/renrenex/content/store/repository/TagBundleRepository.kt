/*
 * Declares store bundle queries: full, featured and popular lists arrive asynchronously through
 * Single, while results filtered by tag and product type come in pages.
 */
package com.garviria.renrenex.content.store.repository

import app.store.StoreBundle
import app.store.Category
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.util.android.livedata.DataWithLoadMoreInfo
import io.reactivex.Single
import java.io.IOException

interface TagBundleRepository {

    fun getAllBundles(): Single<List<StoreBundle>>

    fun getBundlePager(tagId: String, productType: BundleType): TagStickerListLiveData

    fun getFeaturedBundles(): Single<List<StoreBundle>>

    fun getPopularProducts(count: Int): Single<List<Category>>

    /**
     * Unlike the Single-returning methods, this returns its page directly and declares
     * IOException, so callers must handle a failed load.
     */
    @Throws(IOException::class)
    fun getBundlePage(
        tagId: String,
        productType: BundleType,
        limit: Int,
        offset: Long
    ): DataWithLoadMoreInfo<StoreBundle>
}
