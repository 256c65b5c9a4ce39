/*
 * Backs a screen where a signed-in user picks local collages to back up to the cloud. Once the
 * auth stream reports Authorized, it zips local thumbnails, cloud collages and the ids already
 * backing up into one list. Whenever the selected id set changes, it re-marks each item's
 * isChecked. Clicks toggle ids in that set, bounded by a limit fed from the badge count stream.
 * The backup action either asks for confirmation through one event stream or starts the backup and
 * reports completion through another.
 */
package com.garviria.renrenex.telveren.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.garviria.renrenex.telveren.domain.CollageRepositoryViewModel
import com.garviria.renrenex.telveren.domain.CollageSelectionManager
import com.garviria.renrenex.telveren.domain.LoginState
import com.garviria.renrenex.telveren.domain.UserAuthManager
import com.garviria.renrenex.telveren.repository.BackupDialogView
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import com.garviria.renrenex.telveren.repository.backingUpCollageIdSet
import com.garviria.renrenex.repository.CollageRepository
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.filter
import com.garviria.util.android.livedata.map2
import com.garviria.util.rxutil.asLiveData
import com.garviria.util.rxutil.observeMainObservable
import com.garviria.util.rxutil.toLiveData

import connectivity.NetworkState

import collage3.CloudCollageInfo
import collage3.MyCollageItem

import app.cloud.CloudCollageId

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class TelveRenBackupSelectionViewModel(
    private val collageRepository: CollageRepository,
    private val cloudCollageRepository: TelveRenRepository,
    private val telveRenInteractor: CollageSelectionManager,
    private val loginStatusInteractor: UserAuthManager,
    private val updateCloudCollagesHelper: CollageRepositoryViewModel,
    private val phoneStatusRepository: NetworkState,
    private val telveRenSetting: BackupDialogView,
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val localCollagesSingle = collageRepository.getThumbnails()

    private val cloudCollageIds = cloudCollageRepository.backingUpCollageIdSet
    private val collages: LiveData<List<MyCollageItem>>

    /**
     * Starts as an empty set, so the count reads 0 and toggling always has a base set to copy.
     */
    private val selectedIds = MutableLiveData<Set<Long>>(emptySet())
    private val selectedCount = selectedIds.map2 { it.size }

    /**
     * A PublishSubject delivers only to observers subscribed at the moment of onNext, and hide
     * exposes it without its emitting methods.
     */
    private val backupPromptSubject = PublishSubject.create<Unit>()
    private val backupPromptEvents = backupPromptSubject.hide()

    private val backupDoneSubject = PublishSubject.create<Unit>()
    private val backupDoneEvents = backupDoneSubject.hide()

    /**
     * Stays 0 until the first badge count arrives, so canSelectMore returns false before then.
     */
    private var selectionLimit = 0

    init {
        // Each Authorized emission rebuilds the list through switchMap, dropping any earlier
        // build. combineLatest then pairs the latest list with the selected ids, so with ids {3}
        // only item 3 comes out checked.
        collages = loginStatusInteractor.authStateObservable.asLiveData().filter { it == LoginState.Authorized }
            .switchMap {
                buildCollages().toLiveData()
            }.combineLatest(selectedIds)
            .map2 { (ownerCollages, ids) ->
                ownerCollages.map {
                    it.copy(isChecked = ids.contains(it.id))
                }
            }

        // Updated on the main thread, the same thread the click handlers read it from.
        updateCloudCollagesHelper.getBadgeCount().observeMainObservable().subscribe {
            selectionLimit = it
        }.addTo(disposables)
    }

    /**
     * A selected id is always removed. An unselected id is added unless no more can be selected
     * and the item is not locked; in that case the interactor is asked to refresh and the set is
     * written back unchanged.
     */
    private fun toggleSelection(item: MyCollageItem) {
        val selection = selectedIds.value?.toMutableSet() ?: mutableSetOf()
        if (selection.contains(item.id)) {
            selection.remove(item.id)
        } else {
            if (!canSelectMore() && !item.isLocked) {
                telveRenInteractor.triggerRefresh()
            } else {
                selection.add(item.id)
            }
        }
        this.selectedIds.value = selection
    }

    private fun buildCollages(): Single<List<MyCollageItem>> {
        val cloudCollagesSingle = updateCloudCollagesHelper.fetchCloudCollages()

        // Takes the first emitted id set, or an empty set if the source completes without one.
        val cloudCollageIdsSingle = cloudCollageIds.first(emptySet())
        val singles = Singles.zip(
            localCollagesSingle,
            cloudCollagesSingle,
            cloudCollageIdsSingle
        )

        // Drops collages already backing up and matches each remaining one to the cloud entry
        // whose localId equals its id. After building, it keeps only items whose collageDetail is
        // not Updated and that have exactly one page.
        return singles.map { p ->
            val (localCollages, cloudCollages, backupingIds) = p
            // Skip collages that are already being backed up, then pair each with its cloud copy
            localCollages
                .filter { !backupingIds.contains(it.id) }
                .map { v ->
                    val cloudCollage = cloudCollages.firstOrNull { it.localId == v.id }
                    MyCollageItem(
                        v.id,
                        cloudCollage?.cloudCollageId ?: CloudCollageId.noId().id,
                        v.thumbnailPath ?: "",
                        v.aspectRatio,
                        false,
                        true,
                        v.hasVideo,
                        v.pageCount,
                        null,
                        mapStatus(cloudCollage),
                        MyCollageItem.create(cloudCollage),
                        emptyList(),
                        v.modTime
                    )
                }.filter { it.collageDetail != MyCollageItem.CollageDetail.Updated && it.pageCount == 1 }
        }

    }

    companion object {
        /**
         * No cloud copy gives DeviceOnly; otherwise the cloud flag picks Outdated or Updated.
         */
        private fun mapStatus(cloudCollage: CloudCollageInfo?): MyCollageItem.CollageStatus {
            if (cloudCollage == null) {
                return MyCollageItem.CollageStatus.DeviceOnly
            }
            return if (cloudCollage.isOutdated) {
                MyCollageItem.CollageStatus.Outdated
            } else {
                MyCollageItem.CollageStatus.Updated
            }
        }
    }

    /**
     * Disposes the badge count subscription started in init.
     */
    override fun onCleared() {
        disposables.clear()
    }

    fun backupSelectedCollages() {
        telveRenSetting.setBackupInProgress(true)
        // The progress flag is set before the selection is read.
        val collageIds = selectedIds.value ?: return

        cloudCollageRepository.deleteCollages(collageIds.toList())
        telveRenInteractor.emitRetryFrom(TelveRenPagerViewModel.ActionButtonType.BackupButton)
    }

    fun getCollages() = collages

    fun getBackupDoneEvents() = backupDoneEvents

    fun getSelectedCount() = selectedCount

    fun getBackupPromptEvents() = backupPromptEvents

    fun onBackupClicked() {
        if (!phoneStatusRepository.isConnected()) {
            telveRenInteractor.emitType(TelveRenPagerViewModel.NoticeType.NoInternet)
            return
        }

        // Checks every listed collage, not only the selected ones; a null list counts as no
        // prompt.
        val needPrompt = collages.value
            ?.any {
                it.isCloudOnly && it.isLocal
            } == true

        if (needPrompt) {
            backupPromptSubject.onNext(Unit)
        } else {
            backupSelectedCollages()
            backupDoneSubject.onNext(Unit)
        }
    }

    fun onCollageClicked(myCollageItem: MyCollageItem) =
        toggleSelection(myCollageItem)

    /**
     * Compares the limit with how many listed items are both local and backupable; a null list
     * means nothing more can be selected.
     */
    private fun canSelectMore(): Boolean {
        val collages = collages.value ?: return false
        val localCount = collages.filter {
            it.isLocal && it.isBackupable
        }.size

        return selectionLimit > localCount
    }

    fun autoSelectCollages() {
        val collages = collages.value ?: return
        val (local, cloud) = collages.partition {
            it.isLocal && it.isBackupable
        }
        // For example, a limit of 5 with 3 local backupable items lets the first 2 other items be
        // added. A limit below the local count clamps to 0 and adds none.
        val deltaSelectable = Math.max(selectionLimit - local.size, 0)
        val selected = selectedIds.value?.toMutableSet() ?: mutableSetOf()
        val toAdd = cloud.take(deltaSelectable).map { it.id }
        selectedIds.value = selected + toAdd
    }
}
