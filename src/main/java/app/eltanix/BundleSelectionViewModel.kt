/*
 * Keeps a list of selected bundles that callers fill, and saves it through a cold Single that
 * passes their titles to both repositories; two PublishSubjects relay sticker and background
 * change signals only to subscribers present at the time.
 */
package app.eltanix

import androidx.lifecycle.ViewModel
import app.store.BundleUiModel
import com.garviria.renrenex.content.store.repository.BackgroundBundleRepository
import com.garviria.renrenex.content.store.repository.BundleRepository
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class BundleSelectionViewModel(
  private val backgroundRepository: BackgroundBundleRepository,
  private val stickerRepository: BundleRepository
) : ViewModel() {

  private val backgroundSubject = PublishSubject.create<Unit>()
  val backgroundUpdates: Observable<Unit> = backgroundSubject.hide()

  private val stickerSubject = PublishSubject.create<Unit>()
  val stickerUpdates: Observable<Unit> = stickerSubject.hide()

  val selectedBundles = mutableListOf<BundleUiModel>()

  /**
   * Nothing is saved until the returned Single is subscribed, and an exception from either
   * repository call reaches the subscriber as an error.
   */
  fun saveSelectionAsync(): Single<Unit> {
    return Single
      .fromCallable { saveSelectionNow() }
      .subscribeIoObserveMainSingle()
  }

  private fun saveSelectionNow() {
    // Titles serve as the ids here, while getSelectedIds reports productIds instead.
    val selectedIds = selectedBundles.map { it.title }

    stickerRepository.removeBundles(selectedIds)
    backgroundRepository.syncProducts(selectedIds)
  }

  /**
   * Returns sticker purchasable productIds, skipped while that LiveData is still null, followed by
   * cached background productIds; duplicates are kept.
   */
  fun getSelectedIds(): List<String> {
    val result = mutableListOf<String>()

    stickerRepository
      .purchasableBundles
      .value
      ?.also { result.addAll(it.map { item -> item.productId }) }

    backgroundRepository
      .cachedBundles
      .also { result.addAll(it.map { item -> item.productId }) }

    return result
  }

  fun notifyStickerChanged() = stickerSubject.onNext(Unit)

  fun notifyBackgroundChanged() = backgroundSubject.onNext(Unit)
}
