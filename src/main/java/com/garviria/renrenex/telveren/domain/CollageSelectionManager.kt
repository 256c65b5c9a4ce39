/*
 * Holds the selection and one-shot events for a collage list screen. The checked ids live in a
 * BehaviorSubject that always has a current set. Each other event goes through a PublishSubject:
 * callers push it with an emit or trigger method and consumers read it through the matching public
 * stream. Because PublishSubjects keep no past values, a consumer must subscribe before the event
 * it needs is pushed. The banner stream combines the repository's backing-up progress with a fail
 * count, and emitRetryFrom also feeds it.
 */
package com.garviria.renrenex.telveren.domain

import collage3.MyCollageItem
import com.garviria.renrenex.telveren.repository.TelveRenRepository
import com.garviria.renrenex.telveren.repository.backingUpCollages
import com.garviria.renrenex.telveren.view.BannerItem
import com.garviria.renrenex.telveren.view.TelveRenTab
import com.garviria.renrenex.telveren.viewmodel.TelveRenPagerViewModel
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.pairWithLatest
import com.garviria.util.rxutil.reemitOn
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class CollageSelectionManager(private val cloudCollageRepository: TelveRenRepository) {

    companion object {
        private val TAG = CollageSelectionManager::class.simpleName
    }

    data class DeleteCollageParam(
        val segmentType: TelveRenTab,
        val ids: List<Long>
    )

    /**
     * Starts as an empty set, so a new subscriber gets the current selection at once. Changes
     * always publish a new set and never mutate the one already emitted.
     */
    private val checkedIds: BehaviorSubject<Set<Long>> = BehaviorSubject.createDefault<Set<Long>>(setOf())
    val checkedIdsStream: Observable<Set<Long>> = checkedIds.hide()
    /**
     * Recomputed for every selection change; for example, {3, 7} gives 2.
     */
    val checkedCountStream: Observable<Int> = checkedIds.map { it.size }

    private val deleteSubject: PublishSubject<DeleteCollageParam> = PublishSubject.create()
    val deleteStream: Observable<DeleteCollageParam> = deleteSubject.hide()

    private val idsSubject: PublishSubject<List<Long>> = PublishSubject.create()
    val idsStream: Observable<List<Long>> = idsSubject.hide()

    private val backupFromSubject: PublishSubject<TelveRenPagerViewModel.ActionButtonType> =
        PublishSubject.create()
    val backupFromStream: Observable<TelveRenPagerViewModel.ActionButtonType> = backupFromSubject.hide()
    private val itemSubject: PublishSubject<MyCollageItem> = PublishSubject.create()
    private val itemStream: Observable<MyCollageItem> = itemSubject.hide()

    private val removedItemSubject: PublishSubject<MyCollageItem> = PublishSubject.create()
    val removedItemStream: Observable<MyCollageItem> = removedItemSubject.hide()

    /**
     * Public subject: anything emitting here also resets the fail count used by statusStream to 0.
     */
    val clearSignal: PublishSubject<Unit> = PublishSubject.create()
    val deleteSignal: PublishSubject<Unit> = PublishSubject.create()
    private val typeSubject: PublishSubject<TelveRenPagerViewModel.NoticeType> = PublishSubject.create()
    private val typeStream: Observable<TelveRenPagerViewModel.NoticeType> = typeSubject.hide()

    // Number of cloud collages that failed to back up; reset to 0 on every clear signal.
    private val backupCollageFailCount = cloudCollageRepository.observeCloudCollages()
        .map { it.size }
        .mergeWith(clearSignal.map { 0 })

    private val retrySubject: PublishSubject<TelveRenPagerViewModel.ActionButtonType> =
        PublishSubject.create<TelveRenPagerViewModel.ActionButtonType>()

    private val refreshSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
    val refreshStream: Observable<Unit> = refreshSubject.hide()
    private val fetchSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
    val fetchStream: Observable<Unit> = fetchSubject.hide()

    // Banner to show for the current backup state, or an empty Opt when no banner applies.
    val statusStream: Observable<Opt<BannerItem?>> = run {
        // Each backing-up emission is stamped with the time it arrived. It is then paired with the
        // latest fail count, and retrySubject is passed to reemitOn so retries reach this chain.
        val backupBannerStream = cloudCollageRepository.backingUpCollages
            .map { (collageCount, collageName) ->
                Triple(collageCount, collageName, System.currentTimeMillis())
            }
            .pairWithLatest(backupCollageFailCount)
            .reemitOn<Pair<Triple<Int, String, Long>, Int>>(retrySubject)
            .map { (bannerInfo, failedCount) ->
                val (remainingCount, backupCollageName, timestamp) = bannerInfo
                // Cases are checked in order. (3, name, t) always gives an upload banner with
                // count 3, whatever the fail count. (0, name, t) with 2 failures gives a failed
                // banner for 2. With 0 remaining and 0 failures, the timestamp decides between
                // preparing and no banner.
                val bannerItem = when {
                    remainingCount > 0 -> {
                        BannerItem.UploadBannerItem(
                            uploadCount = remainingCount,
                            thumbnail = backupCollageName
                        )
                    }
                    remainingCount == 0 && failedCount != 0 -> {
                        BannerItem.UploadFailedBannerItem(
                            failedCount = failedCount!!
                        )
                    }
                    // Reached only with no failures. The arrival stamp is compared with the
                    // repository's last update time, so an emission stamped before that time shows
                    // the preparing banner.
                    timestamp < cloudCollageRepository.getLastUpdatedTime() && remainingCount == 0 -> {
                        BannerItem.PreparingUploadBannerItem()
                    }
                    else -> {
                        null
                    }
                }
                // A missing banner is still emitted, wrapped in Opt, so consumers can hide a shown
                // banner instead of getting no update.
                Opt<BannerItem?>(bannerItem)
            }
        backupBannerStream
    }

    val collageItemStream: Observable<MyCollageItem>
        get() = itemStream

    val backupTypeStream: Observable<TelveRenPagerViewModel.NoticeType>
        get() = typeStream

    /**
     * Size of the current selection, or 0 if the subject holds no value.
     */
    val checkedCount: Int
        get() = checkedIds.value?.size ?: 0

    val checkedTotal: Int
        get() = checkedIds.value?.size ?: 0

    fun publishIds(ids: List<Long>) {
        idsSubject.onNext(ids)
    }

    /**
     * The ids are copied before clearing, so the delete event carries them. Subscribers see the
     * delete event first and the emptied selection second. An empty selection still emits a delete
     * with an empty list.
     */
    fun deleteChecked(currentSegmentType: TelveRenTab) {
        checkedIds.value?.toList()?.let { checkedList ->
            deleteSubject.onNext(DeleteCollageParam(currentSegmentType, checkedList))
            clearChecked()
        }
    }

    /**
     * Deletes one collage without touching the checked set, even if that id is checked.
     */
    fun deleteCollage(currentSegmentType: TelveRenTab, id: Long) {
        deleteSubject.onNext(DeleteCollageParam(currentSegmentType, listOf(id)))
    }

    fun emitCollageItem(myCollageItem: MyCollageItem) {
        itemSubject.onNext(myCollageItem)
    }

    fun triggerRefresh() {
        refreshSubject.onNext(Unit)
    }

    fun emitBackupFrom(backupFrom: TelveRenPagerViewModel.ActionButtonType) {
        backupFromSubject.onNext(backupFrom)
    }

    fun triggerFetch() {
        fetchSubject.onNext(Unit)
    }

    fun emitRemovedItem(myCollageItem: MyCollageItem) {
        removedItemSubject.onNext(myCollageItem)
    }

    fun emitType(type: TelveRenPagerViewModel.NoticeType) {
        typeSubject.onNext(type)
    }

    /**
     * Feeds retrySubject, the stream passed to reemitOn in statusStream.
     */
    fun emitRetryFrom(backupFrom: TelveRenPagerViewModel.ActionButtonType) {
        retrySubject.onNext(backupFrom)
    }

    /**
     * Works on a copy of the set and publishes it as a new set. For example, toggling 2 in {1, 2}
     * gives {1}, and toggling 5 gives {1, 2, 5}.
     */
    fun toggleCheck(id: Long) {
        (checkedIds.value?.toMutableSet() ?: mutableSetOf<Long>()).apply {
            if (id !in this) {
                logDebugWithTag("Check collage: $id", TAG)
                add(id)
            } else {
                logDebugWithTag("Uncheck collage: $id", TAG)
                remove(id)
            }
            checkedIds.onNext(toSet())
        }
    }

    /**
     * Emits an empty set even when nothing is checked. It returns early only when the subject
     * holds no value.
     */
    fun clearChecked() {
        val currentChecked = checkedIds.value ?: return
        logDebugWithTag("Clear all checked collages: $currentChecked", TAG)
        checkedIds.onNext(setOf())
    }
}
