/*
 * Specialises BaseSearchViewModel for stickers. It passes searchStickers as the search function,
 * the tag repository's full bundle list converted to LiveData, and the owned sticker bundles,
 * along with the shared purchase, term, network and analytics dependencies. Its bundle type is
 * always Sticker.
 */
package com.garviria.renrenex.content.store.domain.search

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.content.store.repository.SearchRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.rxutil.toLiveData
import connectivity.NetworkState

class StickerSearchViewModel(
    stickerSearchRepository: SearchRepository,
    categoryRepository: TagBundleRepository,
    stickerBundleRepository: BundleRepository,
    phoneStatusRepository: NetworkState,
    userIapRepository: PurchaseRepository,
    searchTermRepository: SearchTermRepository,
    eventSender: AnalyticsEvents,
) : BaseSearchViewModel(
    stickerSearchRepository,
    categoryRepository,
    phoneStatusRepository,
    categoryRepository.getAllBundles().toLiveData(),
    stickerBundleRepository.ownedBundles,
    stickerSearchRepository::searchStickers,
    userIapRepository,
    searchTermRepository,
    eventSender,
) {

    /**
     * Every instance of this class reports Sticker as its bundle type.
     */
    override val bundleType: BundleType
        get() = BundleType.Sticker
}
