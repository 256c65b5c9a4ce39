/*
 * Feeds BundleViewModel from the background repository, using its paged, installed and cached
 * bundles as the purchasable, installed and build-in lists.
 */
package app.eltanix

import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

/**
 * Wrapping cachedBundles once freezes the build-in list at its construction-time value, and
 * BundleViewModel does not observe it, so it never triggers a rebuild.
 */
class BackgroundBundleViewModel(
  backgroundBundleRepository: BackgroundBundleRepository,
  phoneStatusRepository: NetworkState,
  userIapRepository: PurchaseRepository,
) : BundleViewModel(
  purchasableBundles = backgroundBundleRepository.pagedBundles,
  buildInBundles = backgroundBundleRepository
    .cachedBundles
    .let(::MutableLiveData),
  installedBundles = backgroundBundleRepository.bundles,
  phoneStatusRepository = phoneStatusRepository,
  userIapRepository = userIapRepository
)
