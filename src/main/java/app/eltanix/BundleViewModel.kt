/*
 * Merges purchasable, build-in and installed bundles with connectivity, VIP status and purchase
 * history into one BundleUiModel list for the View. Every source except buildInBundles is
 * registered on combinedBundles, and each event rebuilds the whole list through StoreBundleMapper
 * once VIP and history are known. A separate path watches the paged loader's errors to raise the
 * maintenance flag, which the next purchasable emission clears. onCleared undoes the
 * forever-observer and the Rx subscriptions.
 */
package app.eltanix

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.store.BundleUiModel
import app.store.StoreBundle
import com.garviria.renrenex.content.store.domain.StoreBundleMapper
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.LoadMoreLiveData
import com.garviria.util.config.ExceptionConsts.CBServerMaintenanceException
import com.garviria.util.rxutil.Opt
import connectivity.NetworkState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * 組裝 Store 需要的所有資料：
 * 1. 可購買的 bundle
 * 2. 內建的 bundle
 * 3. 已經安裝的 bundle
 * 4. 判斷是否是 VIP
 * 5. 取得網路狀態
 *
 * 當任意選項有更新時，要主動告知 View
 */
open class BundleViewModel(
  private val purchasableBundles: LoadMoreLiveData<StoreBundle>,
  private val buildInBundles: LiveData<List<StoreBundle>>,
  private val installedBundles: LiveData<List<StoreBundle>>,
  phoneStatusRepository: NetworkState,
  userIapRepository: PurchaseRepository,
) : ViewModel() {
  private val disposables = CompositeDisposable()

  private val phoneStatus: LiveData<Boolean> = phoneStatusRepository.connectivityLiveData
  private val isVip: LiveData<Boolean> = userIapRepository.isVip
  private val purchaseHistory: LiveData<List<String>> = userIapRepository.purchasedItems

  private val maintenanceState: MutableLiveData<Boolean> = MutableLiveData(false)
  /**
   * Same object as maintenanceState, not a copy, so writes from the View change the flag too.
   */
  val maintenanceStateView: MutableLiveData<Boolean> = maintenanceState

  /**
   * Any emission of the purchasable list, even an empty one, clears the maintenance flag;
   * postValue lets this run from any thread.
   */
  private val purchasableObserver = Observer<Any> {
    maintenanceState.postValue(false)
  }

  val loadingState: LiveData<Boolean> = purchasableBundles.loadingLiveData

  val combinedBundles: MediatorLiveData<List<BundleUiModel>> = MediatorLiveData()

  init {
    // Only CBServerMaintenanceException raises the flag; other errors are ignored here.
    disposables.add(purchasableBundles.errorSubject.subscribe {
      if (it is CBServerMaintenanceException) {
        maintenanceState.postValue(true)
      }
    })

    // Register the observer on the main thread.
    val dd = AndroidSchedulers.mainThread().scheduleDirect {
      purchasableBundles.observeForever(purchasableObserver)
    }
    // Kept so that onCleared cancels the registration if it has not run yet.
    disposables.add(dd)

    // Both guards hold back rebuilding until isVip.value and purchaseHistory.value are non-null.
    // Events from other sources before then produce no list.
    val sourceObserver = Observer<Any> {
      if (isVip.value == null) return@Observer
      if (purchaseHistory.value == null) return@Observer

      rebuildBundles(isVip.value!!, purchaseHistory.value!!)
    }

    // buildInBundles is not a source, so its changes appear only on the next rebuild triggered
    // elsewhere.
    combinedBundles.addSource(purchasableBundles, sourceObserver)
    combinedBundles.addSource(phoneStatus, sourceObserver)
    combinedBundles.addSource(installedBundles, sourceObserver)
    combinedBundles.addSource(isVip, sourceObserver)
    combinedBundles.addSource(purchaseHistory, sourceObserver)
  }

  /**
   * 匯總 Sticker & Background 的資料來源，
   * 轉換 bundle 為 view model，並開放給 View
   */
  private fun rebuildBundles(isVip: Boolean, purchaseHistory: List<String>) {
    // hasInternet is false while connectivity is still null, not only when it is false.
    val collected = StoreBundleMapper.collectBundles(
      optBuildInBundles = Opt(buildInBundles.value),
      optInstallBundles = Opt(installedBundles.value),
      optPurchasableBundles = Opt(purchasableBundles.value),
      hasInternet = phoneStatus.value == true
    )

    val mapped = StoreBundleMapper.toBundleItems(
      collected,
      purchaseHistory,
      isVip
    )

    combinedBundles.value = mapped
  }

  override fun onCleared() {
    disposables.clear()
    // observeForever has no lifecycle owner, so without this the observer would outlive the
    // ViewModel.
    purchasableBundles.removeObserver(purchasableObserver)
  }

  fun reloadBundles() {
    // 如果斷網，就不允許重新嘗試。
    val isOnline = phoneStatus.value == true
    // Null connectivity counts as offline, so no page is requested before the first status
    // arrives.
    if (!isOnline) return
    purchasableBundles.loadMore()
  }
}
