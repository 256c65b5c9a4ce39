/*
 * Runs collage backups through WorkManager and exposes their progress as a stream of
 * BackupCollageStatus lists. BackupEnqueuer creates the requests and stores their UUIDs in
 * backupStartTimes. From construction onward, a subscription to "Backup"-tagged work turns each
 * WorkInfo list into statuses, drops pending entries once their work has started, and pushes the
 * merged list into statusSubject. backupTime is persisted in preferences and is set when a batch
 * is enqueued while no backup is running; it limits which errors observeCloudCollages reports. The
 * class also lists cloud collages matched to local thumbnails, deletes cloud collages in parallel,
 * and downloads one collage through CloudCollageRepository.
 */
package com.garviria.renrenex.telveren.repository

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.cloud.CloudCollageId
import app.cloud.Revision
import collage3.BackupCollageStatus
import collage3.BackupCollageStatus.StatusError
import collage3.CloudCollageInfo
import collage3.CollageDeleteResult
import collage3.CollageErrorInfo
import collage3.CollageFailure
import com.garviria.renrenex.cloud.repo.CloudStorageRepository
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.renrenex.repository.MultiPageFileUtil
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.rxutil.observeComputationObservable
import com.garviria.util.rxutil.subscribeIoSingle
import app.extras.PreferencesProvider
import app.extras.SharedPreferenceProperty
import app.collage.idmap.CollageIdMappingStore
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.internal.schedulers.ExecutorScheduler
import io.reactivex.rxkotlin.Singles
import io.reactivex.subjects.BehaviorSubject
import state.ItemState
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import workutil.observeWork

class CollageBackupRepository(
    private val context: Context,
    private val cloudApiRepository: CloudStorageRepository,
    private val collageRepository: CollageRepository2,
    private val collageIdMappingDao: CollageIdMappingStore,
    private val collageJsonTranslator: ICollageJsonTranslator,
    private val multiPageFileUtil: MultiPageFileUtil,
) : TelveRenRepository, PreferencesProvider {

    /**
     * Internal so BackupEnqueuer can enqueue through the same instance.
     */
    internal val workManager = WorkManager.getInstance(context)

    // work status
    private val statusSubject: BehaviorSubject<List<BackupCollageStatus>> = BehaviorSubject.create()

    // Cached pending works in memory
    private val backupStartTimes = ConcurrentHashMap<UUID, Long>()
    /**
     * Five threads, matching the parallel(5) rails in fetchCollagesByCloudIds.
     */
    private val deleteExecutor = Executors.newFixedThreadPool(5) { Thread(it, "DeleteCollageThreadPool") }
    private val executorScheduler = ExecutorScheduler(deleteExecutor, true)

    // preferences
    @Volatile
    private var backupRunning: Boolean = false
    /**
     * Stored under the key "backupTime" with default 0. While it is 0, every error status passes
     * the filter in observeCloudCollages.
     */
    private var backupTime: Long by SharedPreferenceProperty("backupTime", 0L)

    /**
     * Starts the work subscription at construction; it relies on workManager, statusSubject and
     * backupStartTimes being initialized above it. The returned Disposable is discarded.
     */
    init {
        observeBackupWork()
    }

    // single source
    private val statusObservable = statusSubject.hide()

    /**
     * Looked up again through ConfigPrefs on every access.
     */
    override val preferences: SharedPreferences
        get() = ConfigPrefs.getSharedPref(context, "CloudCollageRepository")

    // region TelveRenRepository

    // collage service
    override fun fetchCloudCollages(): Single<List<CloudCollageInfo>> {
        // Both sources must succeed; an error from either fails the returned Single.
        return Singles.zip(
            collageRepository.getThumbnails(),
            cloudApiRepository.listCollages(),
        ).map { (localThumbnails, cloudCollages) ->
            val collageIdMappings = collageIdMappingDao.getAllMappings()
            // A cloud collage with no stored mapping, or whose mapped local id has no thumbnail,
            // gets a null local id and a null local revision.
            cloudCollages.map {
                // match the cloud collage to a local thumbnail through the stored id mapping
                val mapping = collageIdMappings.find { m -> m.cloudCollageId == it.cloudCollageId.id.toLong() }
                val thumbnail = localThumbnails.find { t -> mapping?.localCollageId == t.id }

                CloudCollageInfo.create(
                    thumbnail?.id,
                    thumbnail?.run { Revision.fromMillis(modTime) },
                    it.cloudCollageId.id,
                    Revision.fromSeconds(it.revision),
                    it.thumbnailUrl,
                    it.size
                )
            }
        }
    }

    /**
     * Deletes every given cloud collage across five parallel rails, so results come back in
     * completion order. deleteCloudCollage already turns each failure into a Left, so the list
     * only completes; EitherSplitter then separates the outcomes.
     */
    override fun fetchCollagesByCloudIds(cloudCollageIds: List<CloudCollageId>): Single<CollageDeleteResult> {
        return Flowable.fromIterable(cloudCollageIds)
            .parallel(5)
            .runOn(executorScheduler)
            .flatMap { deleteCloudCollage(it.id).toFlowable() }
            .sequential()
            .toList()
            .map(EitherSplitter)
    }

    override fun countTelveRen(): Single<Int> {
        return cloudApiRepository.count()
    }

    //endregion

    // delete collage
    fun deleteCloudCollage(cloudCollageId: String): Single<ItemState<CollageFailure, CloudCollageId>> {
        // retry(2) resubscribes up to twice, giving three attempts in total. Success becomes Right
        // with the id; the final error becomes Left carrying the id and its cause.
        return cloudApiRepository
            .deleteBackup(cloudCollageId)
            .retry(2)
            .toSingle<ItemState<CollageFailure, CloudCollageId>> { ItemState.Right(CloudCollageId(cloudCollageId)) }
            .onErrorReturn { ItemState.Left(CollageFailure(CloudCollageId(cloudCollageId), it)) }
    }

    @SuppressLint("CheckResult")
    override fun deleteCollages(collageIds: List<Long>) {
        // Adding collages while a backup is running keeps the earlier batch start time, so errors
        // from earlier in that batch stay visible.
        if (!backupRunning) {
            backupTime = System.currentTimeMillis()
        }
        // A thumbnail load failure becomes an empty list, so backups are still enqueued, each with
        // a null thumbnail.
        collageRepository
            .getThumbnails()
            .onErrorReturnItem(emptyList())
            .subscribeIoSingle()
            .subscribe({ thumbnails ->
                BackupEnqueuer(collageIds, this).enqueueBackupWork(thumbnails)
            })
    }

    /**
     * Takes only the first "Backup" work list, cancels every request whose status maps to this
     * collage id, and reports whether any matched. ENQUEUED requests never match because toStatus
     * returns null for them.
     */
    override fun hasCollage(collageId: Long): Single<Boolean> {
        return workManager
            .observeWork("Backup")
            .observeComputationObservable()
            .firstOrError()
            .map { workInfos ->
                val backups = workInfos.filterByCollageId(collageId)
                backups.forEach { workManager.cancelWorkById(it.id) }
                backups.isNotEmpty()
            }
    }

    // update & observe
    override fun fetchCollageByCloudId(cloudCollageId: String): Single<Collage> {
        // Each call builds a new CloudCollageRepository.
        return CloudCollageRepository(
            cloudApiRepository,
            collageRepository,
            collageJsonTranslator,
            multiPageFileUtil,
            collageIdMappingDao
        ).downloadCollage(CloudCollageId(cloudCollageId))
    }

    override fun observeCloudCollages(): Observable<List<CollageErrorInfo>> {
        // Only errored statuses with startTime at or after backupTime pass. For example, with
        // backupTime 1000, an error started at 900 is dropped. The empty start value gives
        // subscribers an immediate list.
        return observeCollages()
            .map { statuses ->
                statuses
                    .filter { it.error != null && it.startTime >= backupTime }
                    .map { CollageErrorInfo(
                        collageId = it.collageId,
                        error = it.error
                    ) }
            }
            .startWith(emptyList<CollageErrorInfo>())
            .distinctUntilChanged()
    }

    override fun getLastUpdatedTime() = backupTime

    override fun clearAll() {
        // Entries in backupStartTimes are cleared here as well.
        backupStartTimes.clear()
        // Cancelling makes the observer see CANCELLED infos, which toStatus reads from progress.
        workManager.cancelAllWorkByTag("Backup")
    }

    /**
     * Every caller shares one hidden BehaviorSubject, so a new subscriber receives the latest list
     * at once.
     */
    override fun observeCollages(): Observable<List<BackupCollageStatus>> {
        return statusObservable
    }

    @SuppressLint("CheckResult")
    private fun observeBackupWork() {
        workManager.observeWork("Backup")
            .observeComputationObservable()
            .subscribe { workInfos ->
                // update status
                val statuses = workInfos.mapNotNull { toStatus(it) }
                // Keeps only the newest status per collage. For example, two statuses for collage
                // 7 with start times 100 and 200 leave just the one at 200.
                val statusMap = statuses
                    .groupBy { it.collageId }
                    .mapNotNull { map -> map.value.maxByOrNull { it.startTime } }

                // remove pending works that have already started
                workInfos.filter { isActiveBackup(it) }.forEach { backupStartTimes.remove(it.id) }

                // combine status with pending work, if pending work is not running yet
                val pendingStatus = backupStartTimes.map { pendingWork ->
                    BackupCollageStatus.create(pendingWork.value)
                }

                // replace to send single collage pending work status
                val compactStatus = statusMap.filterNot { s ->
                    pendingStatus.any { p -> p.collageId == s.collageId }
                }
                // Before this point, requests that isActiveBackup accepts have been removed from
                // backupStartTimes. The flag is true only while some requests are still pending
                // and none of the kept statuses reports isTerminal. It is volatile because
                // deleteCollages reads it from another thread.
                backupRunning = pendingStatus.isNotEmpty() && statusMap.none { it.isTerminal }
                // A pending status replaces any worker status for the same collage. For example,
                // if collage 7 failed earlier and is queued again, only its pending entry is sent.
                statusSubject.onNext(compactStatus + pendingStatus)
            }
    }

    // utility methods & helpers
    private fun toStatus(workInfo: WorkInfo): BackupCollageStatus? {
        // SUCCEEDED and FAILED read outputData, while CANCELLED and RUNNING read progress; any
        // other state gives null. A result also needs a nonzero collage id, a nonzero start time
        // and a non-empty thumbnail, or the final takeIf returns null.
        return when (workInfo.state) {
            WorkInfo.State.SUCCEEDED -> {
                val collageId = workInfo.outputData.getLong("collageId", 0)
                val thumbnailUrl = workInfo.outputData.getString("thumbnail").orEmpty()
                val startTime = workInfo.outputData.getLong("startTime", 0)
                BackupCollageStatus(collageId, startTime, thumbnailUrl, 1.0f)
            }
            WorkInfo.State.FAILED -> {
                val collageId = workInfo.outputData.getLong("collageId", 0)
                val thumbnailUrl = workInfo.outputData.getString("thumbnail").orEmpty()
                val startTime = workInfo.outputData.getLong("startTime", 0)
                // A missing or unrecognised error string maps to ServerError.
                val error = when (workInfo.outputData.getString("error")) {
                    null -> StatusError.ServerError
                    "quota exceeded" -> StatusError.ReachStorageLimit
                    "no internet" -> StatusError.NoInternet
                    "email not verified" -> StatusError.EmailNotVerified
                    else -> StatusError.ServerError
                }
                BackupCollageStatus(collageId, startTime, thumbnailUrl, 1.0f, error)
            }
            WorkInfo.State.CANCELLED -> {
                val collageId = workInfo.progress.getLong("collageId", 0)
                val thumbnailUrl = workInfo.progress.getString("thumbnail").orEmpty()
                val startTime = workInfo.progress.getLong("startTime", 0)
                BackupCollageStatus(collageId, startTime, thumbnailUrl, 1.0f, isCancelled = true)
            }
            WorkInfo.State.RUNNING -> {
                // Progress defaults to 0 until the worker reports it.
                val progress = workInfo.progress.getFloat("progress", 0f)
                val collageId = workInfo.progress.getLong("collageId", 0)
                val startTime = workInfo.progress.getLong("startTime", 0)
                val thumbnailUrl = workInfo.progress.getString("thumbnail").orEmpty()
                BackupCollageStatus(collageId, startTime, thumbnailUrl, progress)
            }
            else -> null
        }?.takeIf { it.collageId != 0L && it.thumbnailUrl != "" && it.startTime != 0L }
    }

    /**
     * Called before enqueueing; a repeated UUID overwrites its earlier collage id.
     */
    internal fun addBackupTimes(collageIds: Map<UUID, Long>) {
        backupStartTimes.putAll(collageIds)
    }

    /**
     * A request counts as started once it is known as pending, has left ENQUEUED, and reports a
     * start time after backupTime. For example, with backupTime 5000, a RUNNING report of 6000
     * removes it, while a report of 4000 leaves it pending.
     */
    private fun isActiveBackup(workInfo: WorkInfo): Boolean {
        return backupStartTimes.containsKey(workInfo.id) &&
                workInfo.state != WorkInfo.State.ENQUEUED &&
                workInfo.getStartTime() > backupTime
    }

    /**
     * Running work carries the start time in progress and finished work carries it in outputData,
     * so the larger value wins; if neither has one, the result is 0.
     */
    private fun WorkInfo.getStartTime(): Long {
        val startTime = progress.getLong("startTime", 0)
        val endTime = outputData.getLong("startTime", 0)
        return maxOf(endTime, startTime)
    }

    private fun List<WorkInfo>.filterByCollageId(collageId: Long): List<WorkInfo> {
        // Infos that toStatus rejects never match any collage id.
        return this.filter { toStatus(it)?.collageId == collageId }
    }

    companion object
}
