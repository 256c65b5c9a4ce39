/*
 * Holds the state of a sticker bundle preview screen. At construction it starts one load chosen by
 * the scope: it sets the id as a search keyword, fetches one bundle, or fetches a list of ids, and
 * any fetched result lands in bundlesData. Changes to the network state, the current bundle, the
 * purchasable and owned bundles, the search flag, the source bundles or the loaded bundles trigger
 * a rebuild through buildBundleList. Lists identical to the last one are dropped, and the rest are
 * combined with the VIP flag and the purchased ids to make the UI items. Sticker selection goes
 * through the selection repository, bounded by maxSelection, and the load subscriptions are kept
 * until onCleared.
 */
package com.garviria.renrenex.content.store.domain.preview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import app.store.BundleUiModel
import app.store.StoreBundle
import app.store.StoreBundleItem

import com.garviria.renrenex.content.store.domain.BundleListScope
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.renrenex.content.store.repository.SelectionRepository
import com.garviria.renrenex.content.store.repository.TagBundleRepository
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.combineLatest3
import com.garviria.util.android.livedata.filterWithLast
import com.garviria.util.android.livedata.mapOnComputation
import com.garviria.util.android.livedata.mergeDebounced
import com.garviria.util.rxutil.Opt

import connectivity.NetworkState

import logging.EventLogger

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class StickerBundlePreviewViewModel(
  private val maxSelection: Int,
  initialBundleId: String?,
  initialBundleIds: List<String>?,
  private val previewUseCase: BundleListScope,
  private val stickerBundleRepository: BundleRepository,
  private val stickerSelectionRepository: SelectionRepository,
  private val categoryRepository: TagBundleRepository,
  phoneStatusRepository: NetworkState,
  private val eventLogger: EventLogger,
  userIapRepository: PurchaseRepository,
  private val isFromRecommended: Boolean,
) : BasePreviewViewModel(
  phoneStatusRepository = phoneStatusRepository,
  userIapRepository = userIapRepository,
) {

  /**
   * Keeps the subscriptions of the initial loads so onCleared can dispose them.
   */
  private val loadDisposables = CompositeDisposable()

  val selectedStickers: LiveData<List<StoreBundleItem>> =
      stickerSelectionRepository.selectedItems

  private val bundlesData = MutableLiveData<List<StoreBundle>>()
  private val searchingData = MutableLiveData<Boolean>()

  /**
   * Set to true when an initial load fails and never reset here.
   */
  val errorData = MutableLiveData(false)
  private val bundleSource = stickerBundleRepository.bundleLiveData
  private val backgroundBundles = stickerBundleRepository.ownedBundles
  private val selectedBundles = stickerBundleRepository.purchasableBundles
  private val currentBundle = stickerBundleRepository.selectedBundle
  private val purchasedBundles = userIapRepository.isVip
  private val purchasedProductIds = userIapRepository.purchasedItems

  /**
   * An emission from any of these seven sources rebuilds the list. buildBundleList reads their
   * current values, not the emitted one, and also reads this LiveData's own last value.
   * filterWithLast only lets through lists that differ from the last one.
   */
  private val combinedBundles: LiveData<List<StoreBundle>> =
      mergeDebounced(arrayOf(
        phoneStatus,
        currentBundle,
        selectedBundles,
        searchingData,
        backgroundBundles,
        bundleSource,
        bundlesData,
      )).mapOnComputation { buildBundleList() }
        .filterWithLast(BundleListChangedComparator)

  /**
   * The three latest values are packed as a Triple, which is the input StickerItemsMapper expects.
   */
  private val previewItems: LiveData<List<BundleUiModel>> =
      combineLatest3(
        combinedBundles,
        purchasedBundles,
        purchasedProductIds,
      ).map(StickerItemsMapper)

  /**
   * Exposes the mutable holder, so callers can post lists that feed the rebuild too.
   */
  val bundlesLiveData: MutableLiveData<List<StoreBundle>>
    get() = bundlesData

  override val items: LiveData<List<BundleUiModel>>
    get() = previewItems

  /**
   * requireNotNull throws IllegalArgumentException when a scope that needs an id gets none. Scopes
   * in the else branch start no load at all.
   */
  init {
    when (previewUseCase) {
      BundleListScope.MyItem,
      BundleListScope.AllBundles,
        -> selectBundle(
        initialBundleId = requireNotNull(initialBundleId),
      )
      BundleListScope.SingleBundle -> loadSingleBundle(requireNotNull(initialBundleId))
      BundleListScope.SearchedBundles,
      BundleListScope.ContentCategory,
      BundleListScope.BackgroundPickerSearch,
        -> loadBundlesByIds(initialBundleIds)
      else -> {}
    }
  }

  /**
   * A missing selection counts as zero. For example, with maxSelection 5, four selected stickers
   * give true and five give false.
   */
  fun canAddSticker(): Boolean {
    val count = selectedStickers.value?.size ?: 0
    return count < maxSelection
  }

  fun isSelectionEmpty(): Boolean {
    // No value yet counts as an empty selection.
    return selectedStickers.value?.isEmpty() ?: true
  }

  // Builds the bundle list shown in the preview from the current sources
  private fun buildBundleList(): List<StoreBundle> {
    val types = bundlesData.value
    val searching = searchingData.value ?: false
    val current = currentBundle.value
    val selectedBundles = selectedBundles.value.orEmpty()
    val isActive = phoneStatus.value ?: false
    val bundles = bundleSource.value.orEmpty()
    val backgroundBundles = backgroundBundles.value.orEmpty()

    // For search and category scopes nothing is shown until loadBundlesByIds has posted its
    // result.
    if (previewUseCase == BundleListScope.SearchedBundles ||
      previewUseCase == BundleListScope.BackgroundPickerSearch ||
      previewUseCase == BundleListScope.ContentCategory
    ) {
      if (types == null) return mutableListOf()
    }

    // Bundles are keyed by productId. Owned bundles are written after the online ones, so an owned
    // entry replaces an online one with the same id.
    val map = mutableMapOf<String, StoreBundle>()
    if (isActive) {
      for (bundle in bundles) {
        map[bundle.productId] = bundle
      }
    }
    for (bundle in backgroundBundles) {
      map[bundle.productId] = bundle
    }

    // Loaded bundles keep their order, and each is swapped for the map's version with the same
    // productId. Offline, only installed ones stay. For example, loaded [A, B] with an owned B'
    // and only B' installed gives [B'].
    if (types != null) {
      val list = types.map { type -> map[type.productId] ?: type }.let {
        if (isActive.not()) {
          it.filter { it.isInstalled }.toMutableList()
        } else it
      }.toMutableList()
      return mutableListOf<StoreBundle>().also { it.addAll(list) }
    }

    // Reads the previously emitted list of combinedBundles itself, so the first build sees an
    // empty list here.
    val allBundles = combinedBundles.value.orEmpty()
    // Drops the current and the purchasable bundles, which are placed at the front below. The
    // match uses StoreBundle equality, not productId.
    val allLeftBundles = allBundles.filter { bundle -> current != bundle && !selectedBundles.contains(bundle) }

    val allLeftBundlesWithFilteredProduct = allLeftBundles.let { bundles ->
      if (isActive) {
        bundles.map { bundle ->
          map[bundle.productId] ?: bundle
        }
      } else {
        bundles.filter {
          it.isInstalled
        }
      }
    }

    // Collects the productIds already placed, so the searching step and the tail skip them.
    val products = allLeftBundlesWithFilteredProduct.map { it.productId }.toMutableSet()
    val merged = mutableListOf<StoreBundle>()
    // While searching, a current bundle that has items goes first.
    if (searching && current != null && current.items.isNotEmpty()) {
      merged.add(current)
      products.add(current.productId)
    }
    merged.addAll(selectedBundles)
    products.addAll(selectedBundles.map { it.productId })
    // While searching, owned bundles not yet placed follow the purchasable ones.
    if (searching) {
      val resultCopy = backgroundBundles.filter { bundle -> products.contains(bundle.productId).not() }
      merged.addAll(resultCopy)
      products.addAll(resultCopy.map { it.productId })
    }
    merged.addAll(allLeftBundlesWithFilteredProduct)

    // Append the remaining bundles that are not listed yet
    if (isActive) {
      // Online the tail comes from the source bundles, taking the owned version where one exists.
      merged.addAll(
        bundles.filter { bundle -> !products.contains(bundle.productId) }.map { bundle ->
          map[bundle.productId] ?: bundle
        },
      )
    } else {
      // Offline the tail comes only from owned bundles.
      merged.addAll(backgroundBundles.filter { bundle ->
        !products.contains(bundle.productId)
      })
    }

    return merged
  }

  /**
   * Only when opened from recommended are all bundles and featured bundles fetched. Otherwise it
   * returns null, and the caller falls back to an empty list.
   */
  private fun loadCombinedBundles(): Single<List<StoreBundle>>? {
    if (isFromRecommended) {
      val stickersSingle = categoryRepository.getAllBundles()
      val featuredBackgroundsSingle = categoryRepository.getFeaturedBundles()
      // zip waits for both requests and fails if either fails. combineBundles puts the stickers
      // first, then the featured bundles.
      return Single.zip(stickersSingle, featuredBackgroundsSingle, ::combineBundles)
    }
    return null
  }

  private fun combineBundles(
    stickerBundles: List<StoreBundle>,
    backgroundBundles: List<StoreBundle>,
  ): List<StoreBundle> {
    return stickerBundles + backgroundBundles
  }

  /**
   * With null ids bundlesData stays unset, so the search scopes keep showing an empty list.
   */
  private fun loadBundlesByIds(initialBundleIds: List<String>?) {
    if (initialBundleIds == null) return
    val useCaseBundlesSingle: Single<List<StoreBundle>> = loadCombinedBundles() ?: Single.just(emptyList())
    val getBundleByIdSingles = useCaseBundlesSingle.flatMap { useCaseBundles ->
      val useCaseBundlesMap = useCaseBundles.associateBy { it.productId }

      // Reuse already loaded bundles, fetch the others
      val bundlesSingle = initialBundleIds
        .map { id ->
          useCaseBundlesMap[id]?.let { Single.just(Opt(it)) } ?: stickerBundleRepository.fetchBundle(id)
        }

      // zip delivers the results as an Array<Any> in id order. For example, ids [a, b, c] with b
      // not found give [A, C].
      Single.zip(bundlesSingle, BundleResultsCollector)
    }

    // loadingState is true while the request runs, and doFinally sets it back to false after
    // success or error.
    val disposable = getBundleByIdSingles
      .doOnSubscribe { loadingState.postValue(true) }
      .doFinally { loadingState.postValue(false) }
      .subscribe(
        { bundlesData.postValue(it) },
        {
          // On failure bundlesData stays unset, the error flag is raised and the error is logged.
          errorData.postValue(true)
          eventLogger.logError(it)
        },
      )

    loadDisposables.add(disposable)
  }

  /**
   * An absent bundle posts nothing, so the list stays as it is.
   */
  private fun loadSingleBundle(initialSelectedBundleId: String) {
    val disposable = stickerBundleRepository.fetchBundle(initialSelectedBundleId)
      .doOnSubscribe { loadingState.postValue(true) }
      .doFinally { loadingState.postValue(false) }
      .subscribe(
        { opt ->
          opt.ifPresent { bundlesData.postValue(listOf(it)) }
        },
        {
          errorData.postValue(true)
          eventLogger.logError(it)
        },
      )

    loadDisposables.add(disposable)
  }

  private fun selectBundle(initialBundleId: String?) {
    // For MyItem and AllBundles the id is used as the search keyword instead of being fetched.
    searchKeyword.setValue(initialBundleId)
  }

  fun isProductPurchased(productId: String): Boolean {
    // Looks in the last built list. An unknown id, or no list yet, gives false.
    return combinedBundles.value?.find { bundle -> bundle.productId == productId }
      ?.isInstalled
      ?: false
  }

  fun isStickerSelected(bundleItem: StoreBundleItem): Boolean {
    return selectedStickers.value?.contains(bundleItem) ?: false
  }

  fun reloadIfNeeded() {
    // Loads more only while phoneStatus is true. A null value counts as offline.
    if (phoneStatus.value == true) {
      bundleSource.loadMore()
    }
  }

  fun saveStickers(stickers: List<StoreBundleItem>) {
    stickerBundleRepository.markItemsUsed(stickers)
  }

  fun canSelectSticker(item: StoreBundleItem): Boolean {
    // Returns the repository's answer and passes maxSelection along to it.
    return stickerSelectionRepository.selectItem(item, maxSelection)
  }

  fun removeSticker(item: StoreBundleItem) {
    stickerSelectionRepository.removeItem(item)
  }

  override fun onCleared() {
    // clear disposes the running loads and leaves the container reusable.
    loadDisposables.clear()
  }
}
