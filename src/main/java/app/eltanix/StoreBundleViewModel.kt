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
   * Neither this list nor stickerBundleList is a registered source. A change to either alone does
   * not trigger buildResults; they are only read when it runs.
   */
  private val backgroundBundleList = MutableLiveData(backgroundBundleRepository.getCachedBundles())
  private val backgroundLiveBundles = backgroundBundleRepository.getBundles()
  private val stickerBundleList = stickerBundleRepository.getPurchasableBundles()
  private val stickerLiveBundles = stickerBundleRepository.getBundles()
  private val recentBundle = stickerBundleRepository.getSelectedBundle()
  private val isVip = userIapRepository.isVip()
  private val purchaseHistory = userIapRepository.purchasedItems()

  private val resultBundles = MediatorLiveData<List<BundleUiModel>>()
  val results: MediatorLiveData<List<BundleUiModel>>
    get() = resultBundles

  init {
    // No results are built until isVip.g() and purchaseHistory.g() are both non-null.
    val sourceObserver = Observer<Any> {
      if (isVip.g() == null) return@Observer
      if (purchaseHistory.g() == null) return@Observer

      buildResults(isVip.g()!!, purchaseHistory.g()!!)
    }

    resultBundles.r(recentBundle, sourceObserver)
    resultBundles.r(stickerLiveBundles, sourceObserver)
    resultBundles.r(backgroundLiveBundles, sourceObserver)
    resultBundles.r(isVip, sourceObserver)
    resultBundles.r(purchaseHistory, sourceObserver)
  }

  private fun buildResults(isVip: Boolean, purchaseHistory: List<String>) {
    // recentStickerList is either null or a one-element list holding the recent bundle.
    val recentStickerList =
      Opt.ofIf(allowRecentStickers, recentBundle.g())
        .valueOrNull
        ?.let { listOf(it) }
    val collected = StoreBundleMapper.collectStickers(
      recentStickerList = Opt(recentStickerList),
      stickerBundleList = Opt.ofIf(allowSticker, stickerBundleList.g()),
      stickerLiveBundles = Opt.ofIf(allowSticker, stickerLiveBundles.g()),
      backgroundBundleList = Opt.ofIf(allowBackground, backgroundBundleList.g()),
      backgroundLiveBundles = Opt.ofIf(allowBackground, backgroundLiveBundles.g())
    )

    val bundleItems = StoreBundleMapper.toBundleItems(collected, purchaseHistory, isVip)

    // 只拿自己擁有與已安裝的素材
    val result = bundleItems
      .filter { it.getCtaStatus() == CtaStatus.Owned || it.getCtaStatus() == CtaStatus.Installed }

    resultBundles.q(result)
  }

  override fun onCleared() {
    disposables.clear()
  }
}
