/*
 * Sets up the shared store search flow for backgrounds. The base view model gets the tag
 * repository's featured bundles as recommendations, the background repository's bundles as the
 * installed list to merge into results, and the background search call as its search function, so
 * all state handling stays in the base class.
 */
package com.garviria.renrenex.content.store.domain.search

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.SearchRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.rxutil.toLiveData
import connectivity.NetworkState

class BackgroundSearchViewModel(
    stickerSearchRepository: SearchRepository,
    categoryRepository: TagBundleRepository,
    backgroundBundleRepository: BackgroundBundleRepository,
    phoneStatusRepository: NetworkState,
    userIapRepository: PurchaseRepository,
    searchTermRepository: SearchTermRepository,
    eventSender: AnalyticsEvents,
) : BaseSearchViewModel(
    stickerSearchRepository = stickerSearchRepository,
    categoryRepository = categoryRepository,
    phoneStatusRepository = phoneStatusRepository,
    recommendedPacksFromServer = categoryRepository.getFeaturedBundles().toLiveData(),
    installedBundles = backgroundBundleRepository.bundles,
    searchFun = stickerSearchRepository::searchBackgrounds,
    userIapRepository = userIapRepository,
    searchTermRepository = searchTermRepository,
    eventSender = eventSender,
) {
    /**
     * Passed with the typed input to the keyword suggestion request, so suggestions are requested
     * for the background type.
     */
    override val bundleType: BundleType
        get() = BundleType.Background
}
