/*
 * Builds the device tab's collage list and banner list for the screen. It feeds local thumbnails,
 * cloud collages, checked ids, backups in progress, pending deletion ids and error info through
 * CloudCollageStatusMapper, then wraps the result with optional banners. Taps and long presses
 * either toggle selection or publish an id through deletedCollageId. Device deletions from the
 * interactor run against the collage repository and mark their ids pending. A failure, or a later
 * cloud collages emission for ids collected from idsStream, removes them again. All subscriptions
 * share one CompositeDisposable that onCleared clears.
 */
package com.garviria.renrenex.telveren.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import collage3.CloudCollageInfo
import collage3.CollageErrorInfo
import collage3.MyCollageItem
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.telveren.domain.CloudCollageStatusMapper
import com.garviria.renrenex.telveren.domain.CollageRepositoryViewModel
import com.garviria.renrenex.telveren.domain.CollageSelectionManager
import com.garviria.renrenex.telveren.repository.BackupDialogView
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import com.garviria.renrenex.telveren.repository.backingUpCollageIdSet
import com.garviria.renrenex.telveren.view.BannerItem
import com.garviria.renrenex.telveren.view.TelveRenTab
import com.garviria.renrenex.repository.CollageRepository
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.combineLatestNullable
import com.garviria.util.android.livedata.mapOnComputation
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.mapToUnit
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.toLiveData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class TelveRenDeviceViewModel(
    private val cloudCollagesHelper: CollageRepositoryViewModel,
    private val collageRepository: CollageRepository,
    private val cloudCollageRepository: TelveRenRepository,
    private val telveRenInteractor: CollageSelectionManager,
    private val telveRenSetting: BackupDialogView,
    private val eventSender: AnalyticsEvents,
) : ViewModel() {

    /**
     * startWith gives this source an empty list before the helper's first emission, and
     * distinctUntilChanged drops consecutive equal lists.
     */
    private val cloudCollagesLiveData =
        cloudCollagesHelper.getCloudCollages().startWith(listOf<CloudCollageInfo>()).toLiveData().distinctUntilChanged()

    private val localCollagesLiveData =
        collageRepository.getCachedThumbnails().distinctUntilChanged()

    private val selectedIdsLiveData =
        telveRenInteractor.checkedIdsStream.toLiveData()

    private val backupInProgressLiveData =
        cloudCollageRepository.backingUpCollageIdSet.toLiveData()

    /**
     * Holds the ids whose deletion has been subscribed but not yet cleared. It starts empty and is
     * always replaced by a new set, never mutated in place.
     */
    private val pendingIdsState = MutableLiveData(emptySet<Long>())

    private val uploadStateLiveData = cloudCollagesHelper.getSyncStatus().toLiveData()

    val itemCountLiveData: LiveData<Int> =
        localCollagesLiveData.map { it.size }.distinctUntilChanged()

    /**
     * A change in item count, a clear signal or a delete signal each becomes one Unit event.
     */
    private val itemChangeEvents = Observable.merge(
        itemCountLiveData.toObservable().mapToUnit(),
        telveRenInteractor.clearSignal,
        telveRenInteractor.deleteSignal
    )

    /**
     * Each item change event replaces the repository's error list with an empty list.
     * distinctUntilChanged then keeps two resets in a row from emitting twice.
     */
    private val cloudCollagesObservable: LiveData<List<CollageErrorInfo>> =
        cloudCollageRepository.observeCloudCollages()
            .mergeWith(itemChangeEvents.map { listOf() })
            .distinctUntilChanged()
            .toLiveData()

    private val deletedIdSource = MutableLiveData<Long>()
    val deletedCollageId: LiveData<Long> = deletedIdSource

    /**
     * Ids collected from the interactor's id stream; they are removed from the
     * pending set on the next cloud collages emission.
     */
    private val pendingIds = mutableListOf<Long>()

    /**
     * Combines six sources and runs the mapping on the computation thread. A change in any source,
     * such as a new pending id, recomputes the whole list.
     */
    val items: LiveData<List<MyCollageItem>> = localCollagesLiveData.combineLatest(
        cloudCollagesLiveData,
        selectedIdsLiveData,
        backupInProgressLiveData,
        pendingIdsState.distinctUntilChanged(),
        cloudCollagesObservable
    ).mapOnComputation { (localCollages, cloudCollages, checkedIds, idsUploading, pendingIds, errorCollageIds) ->
        CloudCollageStatusMapper.mapCollages(cloudCollageRepository, localCollages, cloudCollages, checkedIds, idsUploading, pendingIds, errorCollageIds)
    }

    /**
     * Represent what control elements should be displayed to users
     */
    val uiItems: LiveData<List<BannerItem>> = items.combineLatestNullable(
        telveRenInteractor.statusStream.toLiveData(),
        uploadStateLiveData
    ).map { (items, selectionStatus, syncStatus) ->

        // The upload status item is only shown while the setting reports loading.
        val firstUploadBannerItem = selectionStatus?.valueOrNull?.takeIf { telveRenSetting.isLoading() }
        // A present upload item becomes a one-element list and an absent one becomes an empty
        // list.
        val firstUploadBannerItems = Opt(firstUploadBannerItem)
            .fold({ listOf(it) }) { emptyList() }

        // The cloud banner appears only while the setting is showing, and an unknown sync status
        // counts as false.
        val cloudBannerItems = when {
            !isSyncEnabled() -> emptyList()
            else -> listOf(BannerItem.CloudBannerItem(syncStatus?.first ?: false))
        }
        val collageItems = items?.map { BannerItem.CollageItem(it) } ?: emptyList()

        // Banners appear only alongside collages. With zero collages the list is empty even if a
        // banner would otherwise show.
        when {
            collageItems.isNotEmpty() -> firstUploadBannerItems + cloudBannerItems + collageItems
            else -> emptyList()
        }
    }

    /**
     * Declared above init, so it is initialized before observeSources adds subscriptions to it;
     * moving it below init would leave it null at that point.
     */
    private val disposables = CompositeDisposable()

    init {
        observeSources()
    }

    /**
     * Searches the last computed list and returns null if items has no value yet or no item has
     * this id.
     */
    fun findItemById(id: Long): MyCollageItem? {
        return items.value?.find { it.id == id }
    }

    /**
     * Does nothing until the backup id set has emitted at least once, or when this item is not in
     * that set.
     */
    fun cancelBackupIfUploading(item: MyCollageItem) {
        val backupInProgressIds = backupInProgressLiveData.value ?: return
        if (item.id !in backupInProgressIds) return

        cancelBackup(item.id)
    }

    fun resetCloudCollages() {
        telveRenSetting.hide()
        cloudCollagesHelper.requestReload()
    }

    /**
     * While any item is checked, a tap toggles the item. Otherwise it logs the tap and publishes
     * the item's id.
     */
    fun onItemTapped(item: MyCollageItem) {
        if (hasSelection()) {
            telveRenInteractor.toggleCheck(item.id)
        } else {
            eventSender.tapMyCollageThumbnail()
            deletedIdSource.value = item.id
        }
    }

    /**
     * Returns true only when the long press starts a selection. During an existing selection it
     * returns false and changes nothing.
     */
    fun onItemLongPressed(item: MyCollageItem): Boolean {
        if (hasSelection()) return false

        eventSender.longPressMyCollageThumbnail()
        telveRenInteractor.toggleCheck(item.id)
        return true
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    private fun isSyncEnabled(): Boolean {
        return telveRenSetting.isShowing()
    }

    /**
     * Selection mode lasts while at least one id is checked.
     */
    private fun hasSelection() = telveRenInteractor.checkedCount > 0

    /**
     * No scheduler is applied here, so the work runs wherever hasCollage's Single runs.
     */
    private fun cancelBackup(localId: Long) {
        logDebugWithTag("Cancel backup collage: $localId", tag)
        cloudCollageRepository.hasCollage(localId)
            .doOnSuccess { logDebugWithTag("Cancel backup collage succeeded: $localId", tag) }
            .subscribe()
            .addTo(disposables)
    }

    private fun deleteFromDevice(ids: List<Long>) {
        logDebugWithTag("Delete checked collages from device: $ids", tag)
        // Ids are marked pending when the deletion is subscribed, before it completes. Failures
        // are recorded and their ids leave the pending set, and publishIds runs only on success.
        collageRepository.deleteCollages(ids)
            .subscribeIoObserveMainSingle()
            .doOnError { recordException(it) }
            .doOnSubscribe { addPendingIds(ids) }
            .subscribe({ telveRenInteractor.publishIds(ids) }, { removePendingIds(ids) })
            .addTo(disposables)
    }

    /**
     * Copies the set and assigns a new one so distinctUntilChanged sees a changed value. Assigning
     * value requires the main thread.
     */
    private fun addPendingIds(ids: List<Long>) {
        val previous = pendingIdsState.value?.toMutableSet() ?: mutableSetOf()
        previous.addAll(ids)
        pendingIdsState.value = previous.toSet()
    }

    /**
     * postValue lets this run on any thread, such as the cloud collages subscription; the new set
     * is applied later on the main thread.
     */
    private fun removePendingIds(ids: List<Long>) {
        val previous = pendingIdsState.value?.toMutableSet() ?: mutableSetOf()
        previous.removeAll(ids)
        pendingIdsState.postValue(previous.toSet())
    }

    private fun observeSources() {
        cloudCollagesHelper.getCloudCollages()
            .subscribe {
                // Removes the ids collected from idsStream from the pending state, then empties
                // the list so they are not removed again.
                removePendingIds(pendingIds)
                pendingIds.clear()
            }
            .addTo(disposables)

        telveRenInteractor.deleteStream
            .subscribe {
                // Deletions aimed at other tabs are ignored here.
                if (it.segmentType != TelveRenTab.DEVICE) return@subscribe
                deleteFromDevice(it.ids)
            }
            .addTo(disposables)

        telveRenInteractor.idsStream
            .subscribe { ids ->
                pendingIds.addAll(ids)
            }
            .addTo(disposables)
    }

    companion object {
        /**
         * Uses the simple class name, which is nullable in Kotlin's reflection API.
         */
        val tag: String? = TelveRenDeviceViewModel::class.simpleName
    }
}
