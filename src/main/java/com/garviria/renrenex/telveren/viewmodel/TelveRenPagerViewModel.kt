/*
 * Backs a tabbed collage screen by turning repository and interactor streams into LiveData and Rx
 * streams for the view. Tab taps, item taps and refreshes go to the CollageSelectionManager
 * together with the current tab, so segmentLive must hold a value for those calls to act. The init
 * block subscribes to background streams that keep backupCount and selectedIds up to date.
 * checkBackupStatus reads backupCount to choose a notice or the backup button, and startBackup
 * hands selectedIds to the cloud repository. onCleared clears the subscriptions in disposables and
 * resets the backup-in-progress flag.
 */
package com.garviria.renrenex.telveren.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import collage3.CloudCollageInfo
import collage3.MyCollageItem
import com.garviria.renrenex.telveren.Layout
import com.garviria.renrenex.telveren.domain.CollageRepositoryViewModel
import com.garviria.renrenex.telveren.domain.CollageSelectionManager
import com.garviria.renrenex.telveren.domain.UserAuthManager
import com.garviria.renrenex.telveren.repository.BackupDialogView
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import com.garviria.renrenex.telveren.repository.backingUpCollageIdSet
import com.garviria.renrenex.telveren.repository.backupFinishedStatuses
import com.garviria.renrenex.telveren.view.TelveRenTab
import com.garviria.renrenex.repository.CollageRepository
import com.garviria.util.android.livedata.toObservable
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.observeMainSingle
import com.garviria.util.rxutil.subscribeIoSingle
import com.garviria.util.rxutil.toLiveData
import connectivity.NetworkState
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class TelveRenPagerViewModel internal constructor(
        private val collageRepository: CollageRepository,
        private val cloudCollageRepository: TelveRenRepository,
        private val telveRenInteractor: CollageSelectionManager,
        private val updateCloudCollagesHelper: CollageRepositoryViewModel,
        private val loginStatusInteractor: UserAuthManager,
        private val phoneStatusRepository: NetworkState,
        private val telveRenSetting: BackupDialogView
) : ViewModel() {

    companion object {
        private val TAG = TelveRenPagerViewModel::class.simpleName

        // True when the local collage is not being backed up and has no up-to-date cloud copy
        private fun checkBackedUp(localId: Long, cloudCollages: List<CloudCollageInfo>, backingUpIdSet: Set<Long>): Boolean {
            return if (backingUpIdSet.contains(localId)) {
                false
            } else {
                // For a local id with no matching cloud entry, the elvis operator yields true;
                // with a match, that entry's isOutdated flag decides. Only the first entry
                // matching localId counts.
                cloudCollages.find { it.localId == localId }?.isOutdated ?: true
            }
        }
    }

    /**
     * Last count emitted by backupCountStream. It stays 0 until the first combined emission, and
     * checkBackupStatus treats 0 as everything backed up.
     */
    private var backupCount = 0

    // Observables

    private val segmentLive = MutableLiveData(TelveRenTab.DEVICE)

    val segment: LiveData<TelveRenTab> = segmentLive

    private val selectedCollageLive = telveRenInteractor.removedItemStream
            .toLiveData()

    val selectedCollage: LiveData<MyCollageItem> = selectedCollageLive

    // Hot Observables
    private val noticeSubject = PublishSubject.create<NoticeType>()
    val noticeStream: Observable<NoticeType> = noticeSubject.hide()

    // Reactive Streams

    private val thumbnailsStream = collageRepository.getCachedThumbnails()
            .toObservable()
    private val cloudCollagesStream = updateCloudCollagesHelper.getCloudCollages()
    private val cloudCountLive = updateCloudCollagesHelper.getCloudCollageCount()
            .toLiveData()

    private val backingUpIdsStream = cloudCollageRepository.backingUpCollageIdSet

    /**
     * combineLatest emits only after all three sources have emitted once, then again on every
     * change to any of them. Example: local thumbnails have ids 1, 2 and 3; the cloud copy of 1 is
     * current and the copy of 2 is outdated; id 3 is being backed up. Only id 2 counts, so the
     * result is 1.
     */
    private val backupCountStream =
            Observables.combineLatest(thumbnailsStream, cloudCollagesStream, backingUpIdsStream)
            .map { (thumbnails, cloudCollages, backingUpIdSet) ->
                thumbnails.count { checkBackedUp(it.id, cloudCollages, backingUpIdSet) }
            }

    /**
     * Replaced whole on each emission of observeCloudCollages. It is empty until the first
     * emission, and startBackup then passes an empty list.
     */
    private var selectedIds: List<Long> = listOf()

    /**
     * Disposable
     */
    private val disposables = CompositeDisposable()
    private val backupDisposables = CompositeDisposable()

    // Live Data

    val notice = loginStatusInteractor.authStateObservable.toLiveData()

    /**
     * Get cloud collages
     */
    val cloudCollages = cloudCollageRepository.backupFinishedStatuses
            .toLiveData()

    /**
     * Collages count for user
     */
    val backupCountLive = cloudCountLive

    /**
     * # Of local collages to backup
     */
    val localCollageCountStream = telveRenInteractor.checkedCountStream.distinctUntilChanged()

    /**
     * Observers see only changes between true and false, so a count going from 2 to 3 triggers
     * nothing.
     */
    val hasLocalCollages = telveRenInteractor.checkedCountStream.toLiveData()
            .map { it > 0 }
            .distinctUntilChanged()

    /**
     * Emits only when refreshStream fires, carrying the latest sync status. Refreshes that arrive
     * before getSyncStatus has emitted are dropped.
     */
    val vipWithBackupLimit = telveRenInteractor.refreshStream.withLatestFrom(updateCloudCollagesHelper.getSyncStatus()) { _, vip ->
        vip
    }.toLiveData()

    val actionButton: LiveData<ActionButtonType> = telveRenInteractor.backupFromStream.toLiveData()

    val refreshRequest = telveRenInteractor.fetchStream.toLiveData()


    // == Interactions ==

    fun selectSegment(segmentType: TelveRenTab) {
        // For enums, identity is the same as equality, so selecting the tab already shown skips
        // the log and keeps the current checks.
        if (segmentLive.value === segmentType) {
            // clicking on current tab
            return
        }

        logDebugWithTag("Navigate segment: ${segmentLive.value} -> $segmentType", TAG)

        // postValue applies the value on the main thread later, so segmentLive.value may still
        // read the old tab right after this call.
        segmentLive.postValue(segmentType)
        telveRenInteractor.clearChecked()
    }

    fun refreshSegment() {
        val tabType = segmentLive.value ?: return
        telveRenInteractor.deleteChecked(tabType)
    }

    fun onCollageSelected(myCollageItem: MyCollageItem) {
        // Device items are keyed by id. On any other tab the name is parsed as the key, and a
        // non-numeric name throws NumberFormatException.
        val tabType = segmentLive.value ?: return
        if (tabType === TelveRenTab.DEVICE) {
            telveRenInteractor.deleteCollage(tabType, myCollageItem.id)
        } else {
            telveRenInteractor.deleteCollage(tabType, myCollageItem.name.toLong())
        }
    }

    // == Backup ==

    fun checkBackupStatus() {
        // Checks run in order: connectivity, then maintenance, and the thumbnail query runs only
        // when both pass. Each failed check emits one notice and stops.
        if (!phoneStatusRepository.isConnected()) {
            // No Internet
            emitNotice(NoticeType.NoInternet)
            return
        }

        if (loginStatusInteractor.getIsServerMaintenance()) {
            emitNotice(NoticeType.ServerMaintenance)
            return
        }

        // The thumbnail count and the cached backupCount mean different things. A count of zero
        // means there are no local collages at all. A backupCount of zero with collages present
        // means nothing needs backing up.
        collageRepository.getThumbnails()
                .subscribeIoSingle()
                .map { it.size }
                .observeMainSingle()
                .subscribe { count ->
                    when {
                        count == 0 -> emitNotice(NoticeType.NoCollages)

                        backupCount == 0 -> emitNotice(NoticeType.AllBackedUp)

                        else -> telveRenInteractor.emitBackupFrom(ActionButtonType.BackupButton)
                    }
                }
                .addTo(disposables)
    }

    fun refreshCollages() {
        telveRenInteractor.deleteSignal.onNext(Unit)
        telveRenInteractor.clearChecked()
    }

    /**
     * Backup Collages
     */
    fun startBackup() {
        // The flag is set before the delete request. finishBackup or onCleared resets it.
        telveRenSetting.setBackupInProgress(true)

        cloudCollageRepository.deleteCollages(selectedIds)
    }

    /**
     * Resets the in-progress flag so it does not outlive this ViewModel, and disposes the
     * subscriptions made in subscribeToStreams and checkBackupStatus.
     */
    override fun onCleared() {
        super.onCleared()
        telveRenSetting.setBackupInProgress(false)
        backupDisposables.clear()
        disposables.clear()
    }

    fun syncCloudCollages() {
        cloudCollageRepository.clearAll()
    }

    fun reloadCollages() {
        telveRenInteractor.clearChecked()
    }

    fun finishBackup() {
        telveRenSetting.setBackupInProgress(false)
        telveRenInteractor.clearSignal.onNext(Unit)
    }

    // == Private methods ==

    private fun subscribeToStreams() {
        // Keeps backupCount current for checkBackupStatus, which reads the field instead of
        // subscribing.
        backupCountStream
                .subscribe {
                    backupCount = it
                }
                .addTo(disposables)

        // Forwards each backup type from the interactor to the view as a notice through
        // noticeSubject.
        telveRenInteractor.backupTypeStream
                .subscribe {
                    emitNotice(it)
                }
                .addTo(disposables)

        //Update Cloud Collages and Backup Count
        updateCloudCollagesHelper.getBadgeCount()
                .subscribe()
                .addTo(disposables)

        cloudCollageRepository
                .observeCloudCollages()
                .subscribe { collages -> selectedIds = collages.map { it.collageId } }
                .addTo(disposables)
    }

    private fun emitNotice(type: NoticeType){
        noticeSubject.onNext(type)
    }

    /**
     * Sits after every property declaration because Kotlin runs initializers in declaration order.
     * subscribeToStreams needs backupCountStream, disposables and selectedIds to be set already.
     */
    init {
        subscribeToStreams()
    }

    enum class ActionButtonType {
        BackupButton,
        ActionButton
    }


    /**
     * layoutId ties each notice to the layout resource shown for it. These notices come from
     * checkBackupStatus and from backupTypeStream.
     */
    enum class NoticeType(val layoutId: Int) {
        NoInternet(Layout.no_internet_notice),
        NoCollages(Layout.no_collages_notice),
        AllBackedUp(Layout.all_backedup_notice),
        ServerMaintenance(Layout.backup_server_maintenance_notice)
    }

    fun getLocalCollageCount(): Int {
        // Reads the interactor's current total directly rather than through checkedCountStream.
        return telveRenInteractor.checkedTotal
    }

}
