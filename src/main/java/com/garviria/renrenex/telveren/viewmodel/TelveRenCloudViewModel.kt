/*
 * A ViewModel that joins six streams (cloud collages, checked, backing-up, downloading and
 * deleting ids, and failures) into one list of collage items, then derives banner items and an
 * alert type from that list together with login, sync and connectivity streams. User actions come
 * in through public methods and go out as events on subjects. Downloads and deletions add ids to
 * in-memory sets while they run and remove them when they end, and because those sets feed the
 * combined list, each change rebuilds it. The subscriptions started in init live in one
 * CompositeDisposable that onCleared clears.
 */
package com.garviria.renrenex.telveren.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.garviria.renrenex.api.model.PicUser
import com.garviria.renrenex.telveren.domain.CollageRepositoryViewModel
import com.garviria.renrenex.telveren.domain.CollageSelectionManager
import com.garviria.renrenex.telveren.domain.LoginState
import com.garviria.renrenex.telveren.domain.UserAuthManager
import com.garviria.renrenex.telveren.repository.BackupDialogView
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import com.garviria.renrenex.telveren.repository.getBackupProgress
import com.garviria.renrenex.telveren.repository.backingUpCollageIdSet
import com.garviria.renrenex.telveren.view.BannerItem
import com.garviria.renrenex.telveren.view.TelveRenTab
import com.garviria.util.android.livedata.combineLatest4
import com.garviria.util.android.livedata.combineLatest6
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logWarning
import com.garviria.util.rxutil.mapToUnit
import com.garviria.util.rxutil.observeIoObservable
import com.garviria.util.rxutil.observeMain
import com.garviria.util.rxutil.subscribeIo
import com.garviria.util.rxutil.subscribeIoObserveMain
import com.garviria.util.rxutil.toLiveData

import com.jakewharton.rxrelay2.BehaviorRelay

import connectivity.NetworkState
import collage3.CloudCollageInfo
import collage3.CollageFailure
import collage3.MyCollageItem
import app.cloud.CloudCollageId
import rxcache.cacheLatest

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Combines the cloud collages with their checked, backing-up, downloading, deleting and error
 * states into the list items of My Collages, and handles downloading, deleting and cancelling
 * the backup of cloud collages.
 */
class TelveRenCloudViewModel(
    private val cloudCollagesHelper: CollageRepositoryViewModel,
    private val cloudCollageRepository: TelveRenRepository,
    private val telveRenInteractor: CollageSelectionManager,
    private val loginStatusInteractor: UserAuthManager,
    private val phoneStatusRepository: NetworkState,
    private val telveRenSetting: BackupDialogView,
    private val telveRenCloudItemCreator: TelveRenMapper
) : ViewModel() {
    /**
     * First input of collageItems, so no item list exists until this source emits.
     */
    private val cloudCollages: Observable<List<CloudCollageInfo>> =
        cloudCollagesHelper.getCloudCollages()

    private val checkedIds: Observable<Set<Long>> =
        telveRenInteractor.checkedIdsStream.observeIoObservable()

    /**
     * Shared through cacheLatest, because cancelBackupIfNeeded reads it as well as collageItems.
     */
    private val backingUpIds: Observable<Set<Long>> =
        cloudCollageRepository.backingUpCollageIdSet.cacheLatest()

    /**
     * [BehaviorSubject] - Ids of the collages that are currently being downloaded.
     */
    private val downloadingIds = BehaviorSubject.createDefault(setOf<CloudCollageId>())

    /**
     * [BehaviorSubject] - Ids of the cloud collages that are being deleted.
     */
    private val deletingIds = BehaviorSubject.createDefault(setOf<Long>())

    /**
     * A pair whose first and second values bannerItems passes separately to the mapper.
     */
    private val syncStatus = cloudCollagesHelper.getSyncStatus()

    private val openEditorRequestSubject = PublishSubject.create<Long>()
    /**
     * Emits a collage id each time openEditor runs, either after a download succeeds or when a
     * clicked item needs no download.
     */
    val openEditorRequests: Observable<Long> = openEditorRequestSubject

    private val backupRequestSubject = PublishSubject.create<Unit>()
    /**
     * Emits once for each onBackupClick made while connected.
     */
    val backupRequests: Observable<Unit> = backupRequestSubject.hide()

    private val editorRequestSubject = PublishSubject.create<OpenEditorParam>()
    /**
     * Emits only for thumbnail clicks made while nothing is checked, tagged with the button label
     * "thumbnail".
     */
    val editorRequests: Observable<OpenEditorParam> = editorRequestSubject.hide()

    val loginState: LiveData<LoginState> =
        loginStatusInteractor.authStateObservable.toLiveData()
    val picUser: LiveData<PicUser> =
        loginStatusInteractor.userObservable.toLiveData()
    val showRefreshProgress: LiveData<Boolean> =
        loginStatusInteractor.loadingObservable.toLiveData()

    /**
     * Mirrors each list built by collageItems so that items can be read without subscribing; it
     * stays empty until collageItems has been subscribed and has emitted.
     */
    private val collageItemsRelay = BehaviorRelay.create<List<MyCollageItem>>()

    val items: List<MyCollageItem>?
        get() = collageItemsRelay.value


    /**
     * Emits when the cloud collages change or collages are deleted; used to clear the
     * collected errors.
     */
    private val cloudRefreshTrigger: Observable<Unit> =
        Observable.merge(cloudCollagesHelper.getCloudCollages().distinctUntilChanged().mapToUnit(), telveRenInteractor.deleteSignal)

    /**
     * Receives failures from downloadCollage and deleteCloudCollages.
     */
    private val cloudCollageErrorSubject = PublishSubject.create<List<CollageFailure>>()
    /**
     * Starts empty so the item list can be built before any failure. A refresh replaces the errors
     * with an empty list. distinctUntilChanged() upstream drops only a collage list equal to the
     * previous one, so such a list does not clear errors.
     */
    private val cloudCollageItemErrors: Observable<List<CollageFailure>> =
        cloudCollageErrorSubject.hide()
            .startWith(emptyList<CollageFailure>())
            .mergeWith(cloudRefreshTrigger.map { emptyList<CollageFailure>() })
            .distinctUntilChanged()

    /**
     * combineLatest waits for every input to emit once. The downloading, deleting and error
     * streams start with values, so the first list appears once cloudCollages, checkedIds and
     * backingUpIds have each emitted. A change in any input rebuilds the whole list.
     * getBackupProgress is passed as a function so the mapper can look up progress for each item.
     * cacheLatest shares one build between bannerItems and alertType.
     */
    private val collageItems: Observable<List<MyCollageItem>> =
        Observables.combineLatest6(
            cloudCollages,
            checkedIds,
            backingUpIds,
            downloadingIds,
            deletingIds.distinctUntilChanged(),
            cloudCollageItemErrors
        )
            .observeIoObservable()
            .map { (collages, checked, backingUp, downloading, deleting, errors) ->
                telveRenCloudItemCreator.toCollageItems(
                    collages, checked,
                    backingUp, downloading, deleting, errors,
                    cloudCollageRepository::getBackupProgress
                )
            }
            .doOnNext(collageItemsRelay::accept)
            .cacheLatest()

    /**
     * telveRenSetting.isLoading() is read only when one of the four streams emits, so a change in
     * it alone does not rebuild the banners.
     */
    val bannerItems: LiveData<List<BannerItem>> =
        Observables.combineLatest4(
            collageItems,
            telveRenInteractor.statusStream,
            syncStatus,
            loginStatusInteractor.userObservable
        )
            .map { (items, status, sync, user) ->
                telveRenCloudItemCreator.buildListItems(
                    status, sync.first, sync.second, user, items,
                    telveRenSetting.isLoading()
                )
            }
            .toLiveData()

    private val isInternetConnected: Observable<Boolean> =
        phoneStatusRepository.observeConnectivity().distinctUntilChanged()

    /**
     * The four latest values go straight to resolveScreenState, and any change in any of them
     * yields a new alert type.
     */
    val alertType: LiveData<AlertType> =
        Observables.combineLatest(
            loginStatusInteractor.authStateObservable,
            collageItems,
            isInternetConnected,
            loginStatusInteractor.maintenanceObservable,
            telveRenCloudItemCreator::resolveScreenState
        )
            .toLiveData()

    private val disposables = CompositeDisposable()
    /**
     * Default false, so the withLatestFrom in subscribeToStreams always has a value. While it is
     * true, item clicks are ignored.
     */
    private val isDownloading = BehaviorSubject.createDefault(false)
    /**
     * Ids reported by idsStream, kept until the next cloud collage emission, when they leave
     * deletingIds.
     */
    private val pendingIds = BehaviorSubject.createDefault<List<Long>>(emptyList())

    init {
        subscribeToStreams()
    }

    /**
     * Emits a fresh copy rather than changing the current set. Adding ids that are already present
     * gives an equal set, which distinctUntilChanged in collageItems drops.
     */
    private fun addDeletingIds(ids: List<Long>) {
        deletingIds.onNext(deletingIds.value.orEmpty().toMutableSet().apply { addAll(ids) }.toSet())
    }

    private fun removeDeletingIds(ids: List<Long>) {
        deletingIds.onNext(deletingIds.value.orEmpty().toMutableSet().apply { removeAll(ids.toSet()) }.toSet())
    }

    /**
     * A duplicate start is logged and skipped. For example, with {A} downloading, starting A again
     * emits nothing.
     */
    private fun startDownload(id: CloudCollageId) {
        val downloadCollageIdSet = downloadingIds.value.orEmpty().toMutableSet()

        if (downloadCollageIdSet.contains(id)) {
            logWarning("ID $id is already in the downloading ID set.", tag = TAG)
            return
        }

        downloadCollageIdSet.add(id)
        downloadingIds.onNext(downloadCollageIdSet.toSet())
    }

    /**
     * A finish for an id that is not in the set is logged and skipped, so the set never emits an
     * unchanged value.
     */
    private fun finishDownload(id: CloudCollageId) {
        val downloadCollageIdSet = downloadingIds.value.orEmpty().toMutableSet()

        if (!downloadCollageIdSet.contains(id)) {
            logWarning("ID $id is not in the downloading ID set.", tag = TAG)
            return
        }

        downloadCollageIdSet.remove(id)
        downloadingIds.onNext(downloadCollageIdSet.toSet())
    }

    private fun emitCloudErrors(failedCollages: List<CollageFailure>) {
        cloudCollageErrorSubject.onNext(failedCollages)
    }

    private fun subscribeToStreams() {
        // Any new cloud collage list, even an unchanged one, ends the deleting state of every
        // pending id and then empties the pending list.
        cloudCollagesHelper.getCloudCollages()
            .subscribe {
                removeDeletingIds(pendingIds.value.orEmpty())
                pendingIds.onNext(emptyList())
            }
            .addTo(disposables)

        // Only deletions for the CLOUD tab are handled here. deleteCloudCollages completes even on
        // failure, so one failed deletion does not end this subscription.
        telveRenInteractor.deleteStream
            .filter { it.segmentType == TelveRenTab.CLOUD }
            .flatMapCompletable { deleteCloudCollages(it.ids) }
            .subscribe()
            .addTo(disposables)

        telveRenInteractor.idsStream
            .subscribe {
                // The new ids are appended, so ids from several deletions build up until the next
                // cloud emission clears them.
                pendingIds.onNext(pendingIds.value.orEmpty() + it)
            }
            .addTo(disposables)

        telveRenInteractor.collageItemStream
            .withLatestFrom(isDownloading)
            .flatMapCompletable { (signal, isDownloading) ->
                when {
                    // A click that arrives during a download completes at once and does nothing.
                    isDownloading -> {
                        Completable.complete()
                    }
                    // Any status other than CloudOnly or Outdated opens the editor directly with
                    // the item id.
                    signal.collageStatus != MyCollageItem.CollageStatus.CloudOnly && signal.collageStatus != MyCollageItem.CollageStatus.Outdated -> {
                        Completable.fromAction { openEditor(signal.id) }
                    }
                    else -> {
                        // CloudOnly and Outdated items are downloaded first, using the item name
                        // as the cloud id.
                        downloadCollage(CloudCollageId(signal.name))
                    }
                }
            }
            .subscribe()
            .addTo(disposables)
    }

    private fun openEditor(id: Long) {
        logDebugWithTag("Open TelveRen editor for $id", TAG)
        openEditorRequestSubject.onNext(id)
    }

    private fun hasCheckedItems(): Boolean {
        return telveRenInteractor.checkedCount > 0
    }

    private fun containsDownloadId(id: CloudCollageId, downloadCollageIdSet: Set<CloudCollageId>): Boolean {
        return downloadCollageIdSet.contains(id)
    }

    private fun requestBackup() {
        backupRequestSubject.onNext(Unit)
    }

    private fun cancelBackup(localId: Long): Completable {
        logDebugWithTag("Cancel backup collage: $localId", TAG)

        return cloudCollageRepository.hasCollage(localId)
            .doOnSuccess { logDebugWithTag("Cancel backup collage succeeded: $localId", TAG) }
            .ignoreElement()
    }

    /**
     * The Long ids become CloudCollageId through toString. For ids [1,2,3] with 2 failing, 2 is
     * reported and removed from deletingIds, while 1 and 3 stay marked and go to publishIds. If
     * the whole request errors, all three are unmarked. onErrorComplete keeps failures from
     * reaching deleteStream's subscription.
     */
    private fun deleteCloudCollages(ids: List<Long>): Completable {
        val completable = cloudCollageRepository.fetchCollagesByCloudIds(
            ids.map { CloudCollageId(it.toString()) }
        )
            .subscribeIo()
            .observeMain()
            // This signals that cloud collages are being deleted.
            .doOnSubscribe {
                // The ids are marked as deleting before the request runs, so the items show that
                // state immediately.
                addDeletingIds(ids)
            }
            .doOnSuccess { success ->
                val failedCollages = success.failedCollages
                val deleteIds = success.successCollages

                if (failedCollages.isNotEmpty()) {
                    emitCloudErrors(failedCollages)
                    removeDeletingIds(failedCollages.map { it.cloudCollageId.id.toLong() })
                }

                if (deleteIds.isNotEmpty()) {
                    logDebugWithTag("Deleted cloud collages: $deleteIds", TAG)
                    telveRenInteractor.publishIds(deleteIds.map { it.id.toLong() })
                }
            }
            .doOnError { removeDeletingIds(ids) }
            .ignoreElement()
            .onErrorComplete()
        // Runs when the Completable is built, before any subscription.
        logDebugWithTag("Delete checked collages from cloud: $ids", TAG)
        return completable
    }

    /**
     * Looks only at the first backing-up set and the downloading set current at that moment. The
     * backup is cancelled only if the item is backing up and is not being downloaded by name. The
     * returned Disposable is also held in disposables.
     */
    fun cancelBackupIfNeeded(item: MyCollageItem): Disposable {
        return backingUpIds
            .withLatestFrom(downloadingIds)
            .firstElement()
            .flatMapCompletable { (ids, downloadCollage) ->
                if (containsDownloadId(CloudCollageId(item.name), downloadCollage)) Completable.complete() else {
                    if (ids.contains(item.id)) {
                        cancelBackup(item.id)
                    } else {
                        Completable.complete()
                    }
                }
            }
            .subscribe()
            .addTo(disposables)
    }

    /**
     * doOnSubscribe raises isDownloading and marks the id before the fetch. doFinally undoes both
     * after success, error or disposal. An error is turned into one CollageFailure and then
     * swallowed. On success the collage list is refreshed and the editor opens with the downloaded
     * collage's id.
     */
    private fun downloadCollage(cloudCollageId: CloudCollageId): Completable {
        return cloudCollageRepository.fetchCollageByCloudId(cloudCollageId.id)
            .subscribeIoObserveMain()
            .doOnSubscribe {
                logDebugWithTag("Download collage for $cloudCollageId", TAG)
                isDownloading.onNext(true)
                startDownload(cloudCollageId)
            }
            .doOnError { error -> emitCloudErrors(listOf(CollageFailure(cloudCollageId, error))) }
            .doFinally {
                isDownloading.onNext(false)
                finishDownload(cloudCollageId)
            }
            .doOnSuccess { collage ->
                logDebugWithTag("Downloaded collage: ${collage.id}", TAG)
                cloudCollagesHelper.requestRefresh()
                openEditor(collage.id)
            }
            .ignoreElement()
            .onErrorComplete()
    }

    fun onThumbnailClick(item: MyCollageItem) {
        // Dimmed items ignore clicks.
        if (item.collageStatus.requiresDim) return

        // While any item is checked, a click toggles selection by the item name parsed as a Long
        // instead of opening the editor.
        if (hasCheckedItems()) {
            telveRenInteractor.toggleCheck(item.name.toLong())
        } else {
            editorRequestSubject.onNext(
                OpenEditorParam(
                    item = item,
                    button = "thumbnail"
                )
            )
        }
    }

    /**
     * Returns true only when the long click checks an item while none were checked, which starts
     * selection. It returns false when the item is dimmed or selection is already active.
     */
    fun onCollageLongClick(item: MyCollageItem): Boolean {
        if (item.collageStatus.requiresDim) return false

        return if (hasCheckedItems()) {
            false
        } else {
            telveRenInteractor.toggleCheck(item.name.toLong())
            true
        }
    }

    fun onBackupClick() {
        // Connectivity is read once at click time. With no connection, a notice is sent instead of
        // a backup request.
        if (!phoneStatusRepository.isConnected()) {
            telveRenInteractor.emitType(TelveRenPagerViewModel.NoticeType.NoInternet)
        } else {
            requestBackup()
        }
    }

    fun refreshUser() {
        loginStatusInteractor.refreshUser()
    }

    fun restartRefresh() {
        loginStatusInteractor.restartRefresh()
    }

    override fun onCleared() {
        // Ends the init subscriptions and any from cancelBackupIfNeeded that are still running.
        disposables.clear()
        super.onCleared()
    }

    data class OpenEditorParam(
        val item: MyCollageItem,
        val button: String
    )

    /**
     * Values produced by resolveScreenState for alertType.
     */
    enum class AlertType {
        Unauthorized, EmailVerification, PromptBackup, CollageItems, NoInternet, ServerMaintenance
    }

    companion object {
        /**
         * Tag passed to every log call in this class.
         */
        private val TAG = TelveRenCloudViewModel::class.simpleName
    }
}
