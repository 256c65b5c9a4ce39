/*
 * Builds the list of bundles the user owns or has installed, from recent, sticker and background
 * sources gated by three flags. Changes to the recent, installed sticker, installed background,
 * VIP and purchase sources each rebuild the whole list through StoreBundleMapper, after which only
 * Owned or Installed items are kept.
 */
package app.eltanix

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.store.BundleUiModel
import app.store.CtaStatus
import com.garviria.renrenex.content.store.domain.StoreBundleMapper
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.rxutil.Opt
import io.reactivex.disposables.CompositeDisposable

class StoreBundleViewModel(
  backgroundBundleRepository: BackgroundBundleRepository,
  stickerBundleRepository: BundleRepository,
  private val allowSticker: Boolean,
  private val allowBackground: Boolean,
  private val allowRecentStickers: Boolean,
  userIapRepository: PurchaseRepository,
) : ViewModel() {

  private val disposables = CompositeDisposable()

  /**
   * A one-time snapshot of the cached backgrounds; like stickerBundleList it is not a source, so
   * it is read only during rebuilds triggered elsewhere.
   */
  private val backgroundBundleList = MutableLiveData(backgroundBundleRepository.cachedBundles)
  private val backgroundLiveBundles = backgroundBundleRepository.bundles
  private val stickerBundleList = stickerBundleRepository.purchasableBundles
  private val stickerLiveBundles = stickerBundleRepository.ownedBundles
  private val recentBundle = stickerBundleRepository.selectedBundle
  private val isVip = userIapRepository.isVip
  private val purchaseHistory = userIapRepository.purchasedItems

  private val resultBundles = MediatorLiveData<List<BundleUiModel>>()
  /**
   * Exposed as MediatorLiveData, so callers may add their own sources or set values.
   */
  val results: MediatorLiveData<List<BundleUiModel>>
    get() = resultBundles

  init {
    // No results are built until isVip.value and purchaseHistory.value are both non-null.
    val sourceObserver = Observer<Any> {
      if (isVip.value == null) return@Observer
      if (purchaseHistory.value == null) return@Observer

      buildResults(isVip.value!!, purchaseHistory.value!!)
    }

    resultBundles.addSource(recentBundle, sourceObserver)
    resultBundles.addSource(stickerLiveBundles, sourceObserver)
    resultBundles.addSource(backgroundLiveBundles, sourceObserver)
    resultBundles.addSource(isVip, sourceObserver)
    resultBundles.addSource(purchaseHistory, sourceObserver)
  }

  private fun buildResults(isVip: Boolean, purchaseHistory: List<String>) {
    // Null unless Opt.ofIf gives a value, in which case the selected bundle becomes a one-item
    // list.
    val recentStickerList =
      Opt.ofIf(allowRecentStickers, recentBundle.value)
        .valueOrNull
        ?.let { listOf(it) }
    // takeIf turns each list into null when its flag is off; e.g. allowSticker=false,
    // allowBackground=true passes only the background lists, plus the recent sticker if
    // allowRecentStickers is set.
    val collected = StoreBundleMapper.collectStickers(
      optRecentStickers = Opt(recentStickerList),
      optBuildInStickers = Opt(stickerBundleList.value.takeIf { allowSticker }),
      optInstalledStickers = Opt(stickerLiveBundles.value.takeIf { allowSticker }),
      optBuildInBackgrounds = Opt(backgroundBundleList.value.takeIf { allowBackground }),
      optInstalledBackgrounds = Opt(backgroundLiveBundles.value.takeIf { allowBackground })
    )

    val bundleItems = StoreBundleMapper.toBundleItems(collected, purchaseHistory, isVip)

    // 只拿自己擁有與已安裝的素材
    val result = bundleItems
      .filter { it.ctaStatus == CtaStatus.Owned || it.ctaStatus == CtaStatus.Installed }

    resultBundles.value = result
  }

  override fun onCleared() {
    disposables.clear()
  }
}
