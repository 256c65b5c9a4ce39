/*
 * Backs up one locally stored collage to cloud storage as a background work job, reporting
 * progress and a result that carries the collage id, thumbnail path and start time. createWork
 * chains four stages: load the collage with its thumbnail record, upload each distinct referenced
 * asset in parallel, upload the collage JSON together with the uploaded thumbnail's asset id, then
 * store the local-to-cloud id mapping. Per-asset progress callbacks from several threads feed one
 * shared processor, which folds them into a single fraction between 10% and 90% scaled by
 * uploadCount. Any error along the chain becomes a failure result with a short reason string
 * instead of an error signal.
 */
package com.garviria.renrenex.telveren.repository

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.cloud.CloudCollageId
import app.cloud.Revision
import com.garviria.renrenex.cloud.repo.CloudStorageErrors
import com.garviria.renrenex.cloud.repo.CloudStorageRepository
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.telveren.R
import com.garviria.renrenex.telveren.utils.WorkerExecutionError
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.util.isNetworkError
import com.garviria.util.config.ExceptionConsts.CBForbiddenException
import com.garviria.util.config.ExceptionConsts.CBNotAllowedException
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.garviria.util.debug.logException
import com.garviria.util.originalAssetUrl
import app.util.tryOrNull
import app.collage.idmap.CollageIdMapping
import app.collage.idmap.CollageIdMappingStore
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.internal.schedulers.ExecutorScheduler
import io.reactivex.processors.PublishProcessor
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.Singles
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Collaborators come in through the constructor: the cloud repository uploads and resolves assets
 * and saves collages, the collage repository supplies local data, the translator serializes the
 * collage, and the mapping store links local and cloud ids.
 */
internal class BackupCollageWorker(
    private val context: Context,
    workerParams: WorkerParameters,
    private val cloudApiRepository: CloudStorageRepository,
    private val collageRepository: CollageRepository2,
    private val collageJsonTranslator: ICollageJsonTranslator,
    private val collageIdMappingDao: CollageIdMappingStore
) : RxWorker(context, workerParams) {

    /**
     * -1 marks input without a collage id; createWork and loadCollageContext both stop early on
     * it.
     */
    private val collageId: Long = inputData.getLong("collageId", -1L)
    /**
     * Echoed into every progress and result payload, and loaded as the notification's large icon
     * in getForegroundInfo.
     */
    private val thumbnail: String? = inputData.getString("thumbnail")
    /**
     * Carries (assetUrl, fraction) pairs from upload callbacks running on pool threads; each offer
     * is wrapped in synchronized on this processor so signals reach it one at a time, as Reactive
     * Streams requires.
     */
    private val progressProcessor = PublishProcessor.create<Pair<String, Float>>()
    private val disposables = CompositeDisposable()
    /**
     * Number of distinct assets being uploaded; set in uploadAssetsFor, decremented for each
     * skipped asset, and used as the divisor of the overall progress.
     */
    @Volatile
    private var uploadCount = 0
    /**
     * Set when createWork starts and included in all progress and result data.
     */
    private var startTime = 0L

    /**
     * scan keeps only the latest fraction per asset URL, so repeated callbacks for one asset
     * overwrite rather than add up; progress offered while downstream is busy is dropped.
     */
    init {
        // Collects the latest progress of each asset and reports the overall progress
        progressProcessor
            .onBackpressureDrop()
            .observeOn(backgroundScheduler)
            .scan(hashMapOf<String, Float>()) { map, (assetUrl, assetProgress) ->
                map[assetUrl] = assetProgress
                map
            }
            .subscribe { map ->
                val sum = map.values.sum()
                // Maps the summed fractions into the 10%-90% band. Example: 4 assets with
                // fractions 1.0 and 0.5 so far gives 1.5 / 4 * 0.8 + 0.1 = 0.4. If one asset is
                // skipped, uploadCount drops to 3 and three finished assets give 3 / 3 * 0.8 + 0.1
                // = 0.9.
                val progress = sum / uploadCount * (PROGRESS_90 - PROGRESS_10) + PROGRESS_10
                updateProgress(progress)
            }
            .addTo(disposables)
    }

    /**
     * Entry point called by WorkManager; progress is reported as 0 before any check so observers
     * see the job as started.
     */
    override fun createWork(): Single<ListenableWorker.Result> {
        startTime = System.currentTimeMillis()
        updateProgress(PROGRESS_0)
        if (collageId == -1L) {
            return Single.just(failureResult("requires collage id"))
        }
        // Stages run in order and each depends on the previous result; withUploadedThumbnail
        // throws if no upload result is marked as the thumbnail, and that error ends in
        // onErrorReturn like any other.
        return loadCollageContext()
            .flatMap { backupCollageContext ->
                uploadAssetsFor(backupCollageContext)
                    .map { backupCollageContext.withUploadedThumbnail(it) }
            }
            .flatMap { uploadCollageContext(it) }
            .flatMap {
                // The mapping is written only after the cloud save succeeds, so a later backup of
                // the same collage finds the cloud id and saves instead of creating a new one.
                mapCollageIds(it.cloudCollageId, it.localCollageId)
            }
            .map {
                ListenableWorker.Result.success(
                    workDataOf(
                        "collageId" to collageId,
                        "thumbnail" to thumbnail,
                        "startTime" to startTime
                    )
                )
            }
            .onErrorReturn {
                // Every error is turned into a failure Result, so the returned Single itself never
                // errors and no retry is requested.
                handleError(it)
            }
            .doOnDispose { disposables.dispose() }
    }

    /**
     * Failure payloads use the same keys as progress and success data plus "error", so observers
     * can match the outcome to the collage.
     */
    private fun failureResult(errorMessage: String): ListenableWorker.Result {
        return ListenableWorker.Result.failure(
            workDataOf(
                "error" to errorMessage,
                "collageId" to collageId,
                "thumbnail" to thumbnail,
                "startTime" to startTime
            )
        )
    }

    /**
     * The original error is logged, but classification uses the unwrapped one; the checks run in
     * order, so a network error wins over the other types.
     */
    private fun handleError(error: Throwable): ListenableWorker.Result {
        logError("backup error", "BackupCollageWorker", throwable = error)
        val e = error.unwrapComposite()
        return when {
            e.isNetworkError() -> {
                failureResult("no internet")
            }
            e is WorkerExecutionError -> {
                // Only worker execution errors and unrecognized errors are reported through
                // logException; network, forbidden and not-allowed cases are returned as expected
                // failures.
                logException(BackupCollageFailException(cause = error))
                failureResult(error.message ?: "")
            }
            e is CBForbiddenException -> {
                failureResult("email not verified")
            }
            e is CBNotAllowedException -> {
                failureResult("quota exceeded")
            }
            else -> {
                logException(BackupCollageFailException(cause = error))
                failureResult("unknown error")
            }
        }
    }

    /**
     * When several errors are combined into a CompositeException, only the first one decides the
     * failure reason.
     */
    private fun Throwable.unwrapComposite(): Throwable {
        if (this is CompositeException && exceptions.isNotEmpty()) {
            return exceptions[0]!!
        }
        return this
    }

    /**
     * Fails fast if the worker was already stopped, before any repository work is subscribed.
     */
    private fun loadCollageContext(): Single<BackupCollageContext> {
        if (isStopped) return Single.error(InterruptedException("Worker stopped"))
        val collageId = inputData.getLong("collageId", -1L)
        if (collageId == -1L) return Single.error(WorkerExecutionError("requires collage id"))
        // Both the thumbnail record lookup and the collage load must succeed; a missing thumbnail
        // record raises a WorkerExecutionError that handleError reports as its message.
        return Singles.zip(
            collageRepository.getThumbnails()
                .map { thumbnails ->
                    thumbnails.firstOrNull { it.id == collageId }
                        ?: throw WorkerExecutionError("collage thumbnail not found")
                }
                .subscribeOn(backgroundScheduler),
            collageRepository.loadCollageData(collageId),
        ) { collageThumbnail, collage ->
            resolveScrapAssetsIds(collage)
            // resolveScrapAssetsIds runs first so sticker scraps with an empty image get one from
            // imageUrl before their URLs are swapped for cloud URLs here.
            resolveScrapAssets(collage)
            // collageThumbnailID starts empty and is filled after uploads by
            // withUploadedThumbnail.
            BackupCollageContext(
                localCollageId = collageId,
                cloudCollageId = findCloudCollageId(collage),
                collageThumbnail = collageThumbnail.thumbnailPath!!,
                collageThumbnailID = "",
                collage = collage,
                collageModifiedTime = collageThumbnail.modTime
            )
        }.doOnSuccess { updateProgress(PROGRESS_10) }
            .observeOn(backgroundScheduler)
    }

    /**
     * The model keeps a scrap's media in ImageScrapModel.image (a sticker's package is its bundle
     * url there) and the photo before effects in reservedRawImage; stickers are the scraps drawn
     * over the grid.
     */
    private fun resolveScrapAssets(collage: Collage) {
        // Each URL that the cloud repository can resolve is replaced in place; tryOrNull turns any
        // failure, including a null imageUrl, into leaving the local URL unchanged.
        collage.scraps.filterIsInstance<ImageScrapModel>().forEach { scrap ->
            tryOrNull { cloudApiRepository.resolveAssetUrl(scrap.imageUrl!!) }
                ?.let { cloudUrl -> scrap.image.setUrl(cloudUrl) }

            // The raw image is resolved only when originalAssetUrl yields a URL for it.
            originalAssetUrl(scrap.reservedRawImage?.url)
                ?.let { originUrl ->
                    tryOrNull {
                        cloudApiRepository.resolveAssetUrl(originUrl)
                    }
                }
                ?.let { cloudUrl ->
                    scrap.reservedRawImage?.let { imageModel -> imageModel.setUrl(cloudUrl) }
                }
        }
        // Stickers get a new ImageModel holding the cloud URL instead of having their existing
        // model updated.
        collage.stickerScraps.forEach { imageScrapModel ->
            tryOrNull { cloudApiRepository.resolveAssetUrl(imageScrapModel.image.url!!) }
                ?.let { cloudUrl -> ImageModel().apply { setUrl(cloudUrl) } }
                ?.also { imageModel -> imageScrapModel.image = imageModel }
        }
        collage.videoScraps.forEach { videoScrap ->
            tryOrNull { cloudApiRepository.resolveAssetUrl(videoScrap.imageUrl) }
                ?.let { cloudUrl ->
                    videoScrap.imageModel?.setUrl(cloudUrl)
                }
        }
        // Background is immutable here, so a copy with the cloud URL replaces it on the collage.
        tryOrNull { cloudApiRepository.resolveAssetUrl(collage.background.url) }
            ?.let { cloudUrl -> collage.background.copy(url = cloudUrl) }
            ?.also { collage.background = it }
    }

    /**
     * Only sticker scraps whose image is empty are filled from imageUrl; others keep their model.
     */
    private fun resolveScrapAssetsIds(collage: Collage) {
        collage.stickerScraps.forEach { imageScrapModel ->
            if (imageScrapModel.image.isEmpty()) {
                imageScrapModel.image = ImageModel().also {
                    it.setUrl(imageScrapModel.imageUrl)
                }
            }
        }
    }

    /**
     * No stored mapping yields CloudCollageId.noId(), which uploadCollageContext treats as a
     * request to create a new cloud collage.
     */
    private fun findCloudCollageId(collage: Collage): CloudCollageId {
        val mapping = collageIdMappingDao.findByLocalId(collage.id)
        return if (mapping == null) {
            CloudCollageId.noId()
        } else {
            CloudCollageId(mapping.cloudCollageId.toString())
        }
    }

    /**
     * Builds one upload context per referenced asset: image scraps and their raw originals, video
     * scraps, stickers with a URL, the local thumbnail file, and the background.
     */
    private fun uploadAssetsFor(backupCollageContext: BackupCollageContext): Single<List<UploadAssetResult>> {
        if (isStopped) {
            return Single.error(InterruptedException("Worker stopped"))
        }
        val uploadAssetContexts = mutableListOf<UploadAssetContext>().apply {
            // Scraps
            addAll(
                backupCollageContext.collage.scraps.filterIsInstance<ImageScrapModel>()
                    .flatMap { scrap ->
                        mutableListOf<UploadAssetContext>().apply {
                            add(UploadAssetContext(scrap.imageUrl!!, isCollageThumbnail = false))
                            originalAssetUrl(scrap.reservedRawImage?.url)
                                ?.let { add(UploadAssetContext(assetUrl = it, isCollageThumbnail = false)) }

                        }
                    }
            )
            // Video Scrap
            addAll(backupCollageContext.collage.videoScraps.map {
                UploadAssetContext(assetUrl = it.imageUrl, isCollageThumbnail = false)
            })
            // Foreground Scrap
            addAll(
                backupCollageContext.collage.stickerScraps
                    .mapNotNull { scrap ->
                        scrap.imageUrl?.let { UploadAssetContext(assetUrl = it, isCollageThumbnail = false) }
                    }
            )
            // Thumbnail
            add(
                UploadAssetContext(
                    assetUrl = UriScheme.FILE.buildUri(backupCollageContext.collageThumbnail),
                    isCollageThumbnail = true
                )
            )
            // Background
            add(
                UploadAssetContext(
                    assetUrl = backupCollageContext.collage.background.url,
                    isCollageThumbnail = false,
                    isBackgroundTile = backupCollageContext.collage.background.isTile,
                    collageId = backupCollageContext.collage.id
                )
            )
        }
        // distinctBy keeps the first context for each URL, so an asset referenced twice is counted
        // and uploaded once, and the order of adding above decides which flags that entry keeps.
        uploadCount = uploadAssetContexts
            .distinctBy { it.assetUrl }
            .count()

        // One resource manager is shared by all uploads of this collage, with its backup path
        // keyed by the collage id.
        val resourcerManager = ElroDor.newResourcerManager()
            .withBackupPath(backupCollageContext.collage.id.toString())
            .copy(loadStrategy = LoadStrategy.LoadBackupWhenFailed)

        // Contexts are split over UPLOAD_THREAD_COUNT rails on the shared pool and merged back;
        // the resulting list order need not match input order, and any upload error that is not
        // skipped fails the whole list.
        return Flowable.fromIterable(uploadAssetContexts.distinctBy { it.assetUrl })
            .parallel(UPLOAD_THREAD_COUNT)
            .runOn(scheduler)
            .flatMap { uploadContext ->
                uploadSingleAsset(resourcerManager, uploadContext)
            }
            .sequential()
            .toList()
            .observeOn(backgroundScheduler)
            .doOnSuccess { updateProgress(PROGRESS_90) }
    }

    /**
     * Serializes the collage, with its URLs already swapped for cloud ones, in the V6 format.
     */
    private fun uploadCollageContext(backupCollageContext: BackupCollageContext): Single<BackupCollageContext> {
        if (isStopped) return Single.error(InterruptedException("Worker stopped"))
        val pageCollage =
            collageJsonTranslator.toJsonString(
                backupCollageContext.collage,
                CollageRoot.VersionEnum.V6
            )
        // Creates a cloud collage when none is mapped yet, otherwise saves over the mapped id;
        // both pass the thumbnail asset id and a revision derived from the local modification
        // time.
        val cloudCollageId =
            if (backupCollageContext.cloudCollageId == CloudCollageId.noId()) {
                cloudApiRepository.createCollage(
                    pageCollage,
                    backupCollageContext.collageThumbnailID,
                    Revision.fromMillis(backupCollageContext.collageModifiedTime).value
                )
            } else {
                cloudApiRepository.saveCollage(
                    backupCollageContext.cloudCollageId.id,
                    pageCollage,
                    backupCollageContext.collageThumbnailID,
                    Revision.fromMillis(backupCollageContext.collageModifiedTime).value
                )
            }
        // The id returned by the cloud call replaces the context's id so mapCollageIds stores it.
        return cloudCollageId
            .doOnSuccess { updateProgress(PROGRESS_99) }
            .map { backupCollageContext.copy(cloudCollageId = it) }
    }

    /**
     * Uploads one asset and reports its progress through progressProcessor under that asset's URL
     * key.
     */
    private fun uploadSingleAsset(
        resourcerManager: ResourcerManager,
        uploadContext: UploadAssetContext
    ): Flowable<UploadAssetResult> {
        if (isStopped) return Flowable.error(InterruptedException("Worker stopped"))
        logDebug("uploadSingleAsset $uploadContext", "BackupCollageWorker")
        return when {
            // Background tiles take a separate upload call keyed by the collage id as a string.
            uploadContext.isBackgroundTile -> cloudApiRepository.uploadBackgroundTile(
                uploadContext.assetUrl,
                uploadContext.collageId.toString()
            ) { synchronized(progressProcessor) { progressProcessor.offer(uploadContext.assetUrl to it) } }
            else -> cloudApiRepository.uploadAsset(
                resourcerManager,
                uploadContext.assetUrl,
                uploadContext.isCollageThumbnail
            ) { synchronized(progressProcessor) { progressProcessor.offer(uploadContext.assetUrl to it) } }
        }.map {
            UploadAssetResult(
                assetId = it.id,
                isCollageThumbnail = uploadContext.isCollageThumbnail,
                skipped = false
            )
        }
            .onErrorResumeNext {
                // Already uploaded and invalid assets count as skipped: uploadCount shrinks under
                // a lock on the worker and an empty result is emitted. The empty result is not
                // marked as the thumbnail, so a skipped thumbnail leaves withUploadedThumbnail
                // without an id and the backup fails.
                when (it) {
                    // Already uploaded or invalid assets are skipped
                    is CloudStorageErrors.AlreadyUploadedError -> {
                        synchronized(this@BackupCollageWorker) { uploadCount-- }
                        Single.just(UploadAssetResult.empty)
                    }
                    is CloudStorageErrors.InvalidAssetForUpload -> {
                        synchronized(this@BackupCollageWorker) { uploadCount-- }
                        Single.just(UploadAssetResult.empty)
                    }
                    else -> throw it
                }
            }
            .toFlowable()
    }

    /**
     * Inserts the mapping synchronously when subscribed; the cloud id string is parsed to Long, so
     * a non-numeric id throws and ends as an unknown-error failure.
     */
    private fun mapCollageIds(cloudCollageId: CloudCollageId, localCollageId: Long): Single<Unit> =
        Single.create { emitter: SingleEmitter<Unit> ->
            collageIdMappingDao.insertMapping(
                CollageIdMapping(
                    localCollageId = localCollageId,
                    cloudCollageId = cloudCollageId.id.toLong()
                )
            )
            emitter.onSuccess(Unit)
        }

    /**
     * Loads the thumbnail bitmap with a blocking call inside fromCallable, then builds the
     * notification for the backup channel.
     */
    override fun getForegroundInfo(): Single<ForegroundInfo> {
        return Single.fromCallable {
            val bitmap = ElroDor.newResourcerManager()
                .load(UriScheme.FILE.buildUri(thumbnail!!), DisplaySize.MEDIUM)
                .firstBitmap()
                .blockingGet()
            val contentTitle = context.getString(R.string.backup_title)
            val contentText = context.getString(R.string.backup_text)
            val notification = Notification.Builder(applicationContext, "notification_channel_backup")
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.backup_icon)
                .setColor(Color.RED)
                .build()
            ForegroundInfo(-2, notification)
        }
    }

    /**
     * Each report repeats the collage id, thumbnail and start time so progress observers can tell
     * which backup it belongs to.
     */
    private fun updateProgress(progress: Float) {
        val data = workDataOf(
            "progress" to progress,
            "collageId" to collageId,
            "thumbnail" to thumbnail,
            "startTime" to startTime
        )
        setProgressAsync(data)
    }

    /**
     * collageId and isBackgroundTile matter only for the background entry; other contexts keep the
     * defaults.
     */
    data class UploadAssetContext(
        val assetUrl: String,
        val isCollageThumbnail: Boolean,
        val isBackgroundTile: Boolean = false,
        val collageId: Long = 0
    )

    class UploadAssetResult(
        val assetId: String,
        val isCollageThumbnail: Boolean,
        private val skipped: Boolean
    ) {
        companion object {
            /**
             * Shared placeholder for skipped assets: blank id and not the thumbnail.
             */
            val empty = UploadAssetResult("", false, true)
        }
    }

    /**
     * Passed between stages and updated through copy; the collage object inside is mutated in
     * place by the resolve methods.
     */
    data class BackupCollageContext(
        val localCollageId: Long,
        val cloudCollageId: CloudCollageId,
        val collageThumbnail: String,
        val collageThumbnailID: String,
        val collage: Collage,
        val collageModifiedTime: Long
    ) {
        /**
         * Takes the asset id of the first result marked as the collage thumbnail and throws if
         * there is none.
         */
        fun withUploadedThumbnail(uploadAssetResults: List<UploadAssetResult>): BackupCollageContext {
            return copy(collageThumbnailID = uploadAssetResults.firstOrNull { it.isCollageThumbnail }?.assetId
                ?: throw IllegalStateException("Can not find collage thumbnail id from uploadAssetResults"))
        }
    }

    /**
     * Wraps the original error so logException reports it under this worker's own type.
     */
    class BackupCollageFailException(message: String? = null, cause: Throwable? = null) :
        RuntimeException(message, cause)

    companion object {
        /**
         * Shared by the thread pool size and the number of parallel rails, so each rail can have
         * its own thread.
         */
        private const val UPLOAD_THREAD_COUNT = 4
        private const val PROGRESS_0 = 0f
        /**
         * Progress bands: 0-10% loading, 10-90% asset uploads, 90-99% collage upload.
         */
        private const val PROGRESS_10 = 0.1f
        private const val PROGRESS_90 = 0.9f
        private const val PROGRESS_99 = 0.99f

        /**
         * Lives in the companion object, so all worker instances share these four upload threads.
         */
        private val executor: ExecutorService = Executors.newFixedThreadPool(UPLOAD_THREAD_COUNT) {
            Thread(it, "UploadAssetThreadPool")
        }
        /**
         * The second argument makes the scheduler's workers interruptible, so disposing an upload
         * can interrupt its running thread.
         */
        private val scheduler = ExecutorScheduler(executor, true)
    }
}
