package com.garviria.renrenex.content.store.repository

import app.store.StickerItem
import app.store.StoreBundle
import com.garviria.renrenex.bundle.model.BundleType
import io.reactivex.Single

/**
 * Read-only search over store bundles. Each method returns one Single. suggestKeywords takes its
 * maximum result count as limit.
 */
interface SearchRepository {

    /**
     * Searches background bundles matching the keyword.
     */
    fun searchBackgrounds(keyword: String): Single<List<StoreBundle>>

    /**
     * Searches sticker bundles matching the keyword.
     */
    fun searchStickers(keyword: String): Single<List<StoreBundle>>

    /**
     * Provides keyword suggestions for a given product type.
     */
    fun suggestKeywords(
        keyword: String,
        productType: BundleType,
        limit: Int
    ): Single<List<String>>

    /**
     * Fetches sticker suggestions for the provided keyword.
     */
    fun searchBundleSuggestions(keyword: String): Single<List<StickerItem>>
}
