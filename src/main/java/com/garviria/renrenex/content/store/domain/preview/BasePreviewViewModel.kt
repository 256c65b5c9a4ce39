/*
 * Picks, from the list a subclass exposes as items, the bundle whose title equals the current
 * search keyword, and derives a button flag from that bundle and the connectivity value. The path
 * is items through distinctUntilChanged, then combineLatest with searchKeyword into filteredItems,
 * then combineLatest with phoneStatus into buttonVisibility.
 */
package com.garviria.renrenex.content.store.domain.preview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import app.store.BundleUiModel
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.android.livedata.combineLatest
import connectivity.NetworkState
import io.reactivex.disposables.CompositeDisposable

abstract class BasePreviewViewModel(
    private val phoneStatusRepository: NetworkState,
    private val userIapRepository: PurchaseRepository,
) : ViewModel() {

    val searchKeyword: MutableLiveData<String?> = MutableLiveData<String?>()

    val phoneStatus: LiveData<Boolean> = phoneStatusRepository.connectivityLiveData

    abstract val items: LiveData<out List<BundleUiModel>>

    val buttonVisibility: LiveData<Boolean> by lazy {
        // Lazy, so items is not read until first access, after a subclass has set the fields its
        // items override reads; it also keeps one combined source.
        filteredItems.combineLatest(phoneStatus, PreviewEnabledCombiner())
    }

    val filteredItems: LiveData<BundleUiModel?>
        get() = items.distinctUntilChanged().combineLatest(searchKeyword, ItemFinder())

    val loadingState = MutableLiveData(false)

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
    }

    private class ItemFinder : Function2<List<BundleUiModel>?, String?, BundleUiModel?> {

        override fun invoke(list: List<BundleUiModel>?, t2: String?): BundleUiModel? {
            // Exact, case-sensitive title match; the first match wins, and no match or a null list
            // gives null.
            var bundle: BundleUiModel? = null
            if (list == null) return null
            for (item in list) {
                if (item.title == t2) {
                    bundle = item
                    break
                }
            }
            return bundle
        }
    }

    private class PreviewEnabledCombiner : Function2<BundleUiModel?, Boolean?, Boolean> {

        override fun invoke(c: BundleUiModel?, b: Boolean?): Boolean {
            val t1 = c
            val t2 = b ?: false

            // True only when no bundle matched or the matched one is not owned, and the phone
            // status is false or null; an unowned bundle with status true gives false.
            return (t1 == null || !t1.isOwned) && !t2
        }
    }
}
