/*
 * Feeds BundleViewModel from the sticker repository: bundleLiveData as the paged purchasable list,
 * purchasableBundles as build-in and ownedBundles as installed.
 */
package app.eltanix

import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import connectivity.NetworkState

/**
 * Here the build-in list is the repository's live value, yet it is still not a rebuild trigger.
 */
class StickerBundleViewModel(
  stickerBundleRepository: BundleRepository,
  phoneStatusRepository: NetworkState,
  userIapRepository: PurchaseRepository,
) : BundleViewModel(
  purchasableBundles = stickerBundleRepository.bundleLiveData,
  buildInBundles = stickerBundleRepository.purchasableBundles,
  installedBundles = stickerBundleRepository.ownedBundles,
  phoneStatusRepository = phoneStatusRepository,
  userIapRepository = userIapRepository
)
