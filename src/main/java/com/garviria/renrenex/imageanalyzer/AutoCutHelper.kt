/*
 * Produces an auto-cut mask for an image URL by running a main cutout request and an optional
 * fallback request at the same time, each served by a store keyed on the URL with a disk-backed
 * source of truth. process checks its arguments, starts both requests, and waits up to the main
 * timeout for a good main result. If the main result fails or is late, getFirstValidResultDeferred
 * races the two deferreds and takes whichever gives a non-error result first. The overall wait is
 * bounded by the fallback timeout, and both requests are cancelled once it ends. Fetchers turn
 * processing errors into error results instead of throwing, and the validator treats errored or
 * mask-less results as invalid.
 */
package com.garviria.renrenex.imageanalyzer

import aa.LocalImageStore
import app.util.ErrorPolicy
import app.util.asyncWithStrategy
import app.util.launchWithStrategy
import com.garviria.ml.DetectionFailException
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.cutout.data.ShapePreloader
import com.garviria.renrenex.cutout.processor.CutoutProcessor
import com.garviria.renrenex.cutout.processor.CutoutResult
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.garviria.util.debug.logVerbose
import com.garviria.util.debug.logWarning
import com.garviria.util.rxutil.subscribeIoSingle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.rx2.await
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.Validator
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import org.mobilenativefoundation.store.store5.impl.extensions.get
import kotlin.time.Duration
import kotlin.time.TimeSource

/**
 * Gets auto-cut masks from the local and remote cutout models, each backed by a store with a
 * disk cache, and returns the main model's result or falls back to the other model.
 */
class AutoCutHelper(
    private val localCutoutRepo: ShapePreloader,
    private val localCutoutProcessor: CutoutProcessor,
    private val remoteCutoutProcessor: CutoutProcessor,
    private val imageIoHelper: LocalImageStore,
) {

    /**
     * Equality and hash use only url, so keys with the same URL but different disk paths count as
     * the same store entry.
     */
    private class CacheKey constructor(
        val url: String,
        val relativeDiskCachePath: String,
    ) {
        /**
         * Computed once from url.hashCode() and used as a subdirectory name; the hash can be
         * negative, giving a name such as "-1234".
         */
        val key: String = hashCode().toString()

        override fun equals(other: Any?): Boolean {
            if (other !is CacheKey) return false
            return this.url == other.url
        }

        override fun hashCode(): Int {
            return this.url.hashCode()
        }
    }

    /**
     * Local fetcher plus disk reads and writes under the "local_cutout" directory; the remote
     * store below mirrors this under "remote_cutout".
     */
    private val localStore = StoreBuilder.from(
        fetcher = createLocalModelFetcher(),
        sourceOfTruth = createLocalModelSourceOfTruth(),
    )
        .cachePolicy(createMemoryCache())
        .validator(createValidator())
        .build()

    private val remoteStore = StoreBuilder.from(
        fetcher = createRemoteModelFetcher(),
        sourceOfTruth = createRemoteModelSourceOfTruth(),
    )
        .cachePolicy(createMemoryCache())
        .validator(createValidator())
        .build()

    /**
     * Lets requestAsync pick a store by the request's model type; each type handled by
     * diskCacheDirectoryName has an entry here.
     */
    private val stores: Map<CutoutRequest.ModelType, Store<CacheKey, ImageAutoCutResult>> = mapOf(
        CutoutRequest.ModelType.Local to localStore,
        CutoutRequest.ModelType.Remote to remoteStore,
    )

    private fun createLocalModelFetcher(): Fetcher<CacheKey, ImageAutoCutResult> = Fetcher.of { key ->
        val start = TimeSource.Monotonic.markNow()
        // Waits for the shape preload before loading the bitmap, so the local model runs only
        // after preloading finishes; any error in the chain becomes CutoutResult.fromError, so
        // await returns instead of throwing.
        val single = localCutoutRepo.awaitPreload()
            .flatMap { imageIoHelper.loadBitmap(key.url, DisplaySize.UnsetDisplaySize) }
            .flatMap { localCutoutProcessor.process(BitmapHolder(it)) }
            .onErrorReturn { CutoutResult.fromError(it) }
            .subscribeIoSingle()
            .await()
        logVerbose(TAG, msg = "Local model process time: ${start.elapsedNow()}, url = ${key.url}")

        // Runs inside the fetcher, so an error here reaches the store as an ordinary result that
        // the validator then rejects.
        single.toResult()
    }

    private fun createLocalModelSourceOfTruth(): SourceOfTruth<CacheKey, ImageAutoCutResult, ImageAutoCutResult> =
        SourceOfTruth.of(
            nonFlowReader = { key ->
                readDiskCacheAsync(key, CutoutRequest.ModelType.Local)
            },
            writer = { key, value ->
                writeDiskCacheAsync(key, CutoutRequest.ModelType.Local, value)
            },
        )

    /**
     * A maximum size of zero leaves no room for in-memory entries, so repeat reads go to the disk
     * source of truth or the fetcher.
     */
    private fun createMemoryCache(): MemoryPolicy<CacheKey, ImageAutoCutResult> = MemoryPolicy
        .builder<CacheKey, ImageAutoCutResult>()
        .setMaxSize(0)
        .build()

    /**
     * Same flow as the local fetcher but with no preload wait before loading the bitmap.
     */
    private fun createRemoteModelFetcher(): Fetcher<CacheKey, ImageAutoCutResult> = Fetcher.of { key ->
        val start = TimeSource.Monotonic.markNow()
        val single = imageIoHelper.loadBitmap(key.url, DisplaySize.UnsetDisplaySize)
            .flatMap { remoteCutoutProcessor.process(BitmapHolder(it)) }
            .onErrorReturn { CutoutResult.fromError(it) }
            .subscribeIoSingle()
            .await()

        logVerbose(TAG, msg = "Remote model process time: ${start.elapsedNow()}, url = ${key.url}")
        single.toResult()
    }

    private fun createRemoteModelSourceOfTruth(): SourceOfTruth<CacheKey, ImageAutoCutResult, ImageAutoCutResult> =
        SourceOfTruth.of(
            nonFlowReader = { key ->
                readDiskCacheAsync(key, CutoutRequest.ModelType.Remote)
            },
            writer = { key, value ->
                writeDiskCacheAsync(key, CutoutRequest.ModelType.Remote, value)
            },
        )

    private fun createValidator(): Validator<ImageAutoCutResult> =
        Validator.by { result ->
            when {
                // Error results are never accepted as valid cached values.
                result.hasError -> {
                    false
                }

                // A missing or recycled mask cannot be shown, so it counts as invalid even without
                // an error.
                result.maskImage == null || result.maskImage.isRecycled -> {
                    false
                }

                else -> {
                    true
                }
            }
        }

    /**
     * Returns null on a miss or a failed read, which the store treats as no cached value. For a
     * Local key whose URL hashes to 42, it looks for relativeDiskCachePath inside
     * "local_cutout/42".
     */
    private suspend fun readDiskCacheAsync(
        key: CacheKey,
        modelType: CutoutRequest.ModelType,
    ): ImageAutoCutResult? = withContext(Dispatchers.IO) {
        val relativeDiskCachePath: String = key.relativeDiskCachePath
        val directoryName: String = diskCacheDirectoryName(modelType) + "/" + key.key
        try {
            // The pair's first element is the file path and the second is the decoded bitmap.
            imageIoHelper.loadLocalBitmap(relativeDiskCachePath, directoryName)?.let { localPairWithBitmap ->
                logVerbose(
                    TAG,
                    msg = "Read disk cache for model = $modelType, url = ${key.url}",
                )
                ImageAutoCutResult(
                    maskImage = localPairWithBitmap.second,
                    maskImageUrl = "file://${localPairWithBitmap.first}",
                )
            }
        } catch (e: Exception) {
            // Read failures are logged and treated as a miss rather than failing the request.
            logError(TAG, msg = "Failed to read disk cache (${key.key})", e)
            null
        }
    }
    private suspend fun writeDiskCacheAsync(
        key: CacheKey,
        modelType: CutoutRequest.ModelType,
        result: ImageAutoCutResult,
    ) = withContext(Dispatchers.IO) {
        val relativeDiskCachePath: String = key.relativeDiskCachePath
        val directoryName: String = diskCacheDirectoryName(modelType) + "/" + key.key
        try {
            // Results with no mask write nothing.
            val bitmap = result.maskImage ?: return@withContext
            // The directory layout matches readDiskCacheAsync, so a written mask is found by a
            // later read with the same key and path.
            val writeSuccess = imageIoHelper.saveBitmap(bitmap, relativeDiskCachePath, directoryName)
            logVerbose(
                TAG,
                msg = "Write disk cache for model = $modelType, url = ${key.url}: $writeSuccess",
            )
        }catch (e:Exception){
            // Write failures are only logged, so the fetched result is still returned.
            logError(TAG, msg = "Failed to write disk cache (${key.key})", e)
        }
    }

    /**
     * Keeps the two models' masks in separate directories, so a URL cached by one model is never
     * read as the other's result.
     */
    private fun diskCacheDirectoryName(modelType: CutoutRequest.ModelType): String = when (modelType) {
        CutoutRequest.ModelType.Local -> "local_cutout"
        CutoutRequest.ModelType.Remote -> "remote_cutout"
    }

    /**
     * Prefers the mask bitmap; with no bitmap it uses the processor's error, and with neither it
     * falls back to a plain DetectionFailException.
     */
    private fun CutoutResult.toResult(): ImageAutoCutResult {
        val imageBitmap = maskImage.toBitmap()

        if (imageBitmap != null) {
            return ImageAutoCutResult.fromBitmap(imageBitmap)
        }
        return error
            ?.let { ImageAutoCutResult.fromError(it) }
            ?: ImageAutoCutResult.fromError(DetectionFailException())
    }

    /**
     * Return the first success result
     */
    private fun getFirstValidResultDeferred(
        scope: CoroutineScope,
        main: Deferred<ImageAutoCutResult>,
        fallback: Deferred<ImageAutoCutResult>?,
    ): Deferred<ImageAutoCutResult> = scope.asyncWithStrategy(exceptionHandlingStrategy = ErrorPolicy.HandleWith(exceptionHandler)) {
        // Completed at most once by whichever job decides first; later complete calls on it have
        // no effect.
        val deferred = CompletableDeferred<ImageAutoCutResult>()

        // Only the main job's own result is read here; reading the other deferred's state without
        // suspending is what lets both jobs agree on a failure.
        val mainJob = launchWithStrategy {
            val mainResult = main.await()
            when {
                !mainResult.hasError -> {
                    logDebug(TAG, "Get cutout from main request.")
                    deferred.complete(mainResult)
                }

                // If the fallback is absent or already failed, both have failed. If the fallback
                // is still running, the fallback job will decide.
                fallback == null || fallback.isCompletedWithError() -> {
                    deferred.complete(
                        ImageAutoCutResult.fromError(
                            DetectionFailException(
                                "Failed to get cutout from both models",
                                mainResult.error,
                            )
                        )
                    )
                }

                else -> {} // fallback will handle the error
            }
        }

        val fallbackJob = launchWithStrategy {
            val fallbackResult = fallback?.await()

            when {
                fallbackResult == null || fallbackResult.hasError -> {
                    // Completes with failure only if main has already failed. If main is still
                    // running, the main job decides. Example: main fails at 1 s and the fallback
                    // fails at 3 s, so this branch sees main failed and completes.
                    if (main.isCompletedWithError()) {
                        deferred.complete(
                            ImageAutoCutResult.fromError(
                                DetectionFailException(
                                    "Failed to get cutout from both models",
                                    fallbackResult?.error,
                                )
                            )
                        )
                    }
                }

                else -> {
                    logDebug(TAG, "Get cutout from fallback request.")
                    deferred.complete(fallbackResult)
                }
            }
        }

        // Stops both watcher jobs once a result is chosen; the request deferreds themselves are
        // cancelled by process.
        deferred.invokeOnCompletion {
            mainJob.cancel()
            fallbackJob.cancel()
        }

        deferred.await()
    }

    /**
     * False while the deferred is still running; getCompleted is only called after isCompleted is
     * confirmed.
     */
    private fun Deferred<ImageAutoCutResult>.isCompletedWithError(): Boolean =
        this.isCompleted && this.getCompleted().hasError

    private fun requestAsync(
        scope: CoroutineScope,
        url: String,
        request: CutoutRequest,
        relativeDiskCachePath: String,
        skipCache: Boolean,
    ): Deferred<ImageAutoCutResult> = scope.asyncWithStrategy(exceptionHandlingStrategy = ErrorPolicy.HandleWith(exceptionHandler)) {
        // Two calls for the same URL share a store entry even if their disk paths differ.
        val cacheKey = CacheKey(url, relativeDiskCachePath)
        val store = stores[request.modelType]
            ?: error("No store for model type: ${request.modelType}")
        val result = try {
            if (skipCache) {
                // fresh skips cached values and always runs the fetcher, writing the new result to
                // disk.
                store.fresh(cacheKey)
            } else {
                // get may return a valid disk-cached mask without running the model.
                store.get(cacheKey)
            }
        } catch (e: Exception) {
            // Store exceptions become error results, so the racing logic only ever sees results.
            ImageAutoCutResult.fromError(e)
        }

         // Turns a missing store value into an error result that names the model type and URL.
         result ?: ImageAutoCutResult.fromError(
             RuntimeException("Failed to get cutout from model ${request.modelType} for $url"))

    }


    suspend fun process(
        url: String,
        mainRequest: CutoutRequest,
        fallbackRequest: CutoutRequest?,
        relativeDiskCachePath: String?,
        skipCache: Boolean,
    ): ImageAutoCutResult {
        // Passes when there is no fallback, since the null fallback type never equals the main
        // type.
        require(mainRequest.modelType != fallbackRequest?.modelType) {
            "main model and fallback model should be different."
        }
        // With no fallback, the main timeout only has to be finite. For example, main 3 s with
        // fallback 8 s passes, but main 8 s with fallback 3 s throws before any work starts.
        require(mainRequest.timeout < (fallbackRequest?.timeout ?: Duration.INFINITE)) {
            "main model timeout should be shorter than fallback model timeout."
        }

        return withContext(Dispatchers.IO) {
            // A null disk path becomes an empty string.
            val md5CachePath = relativeDiskCachePath ?: ""
            val mainDeferred = requestAsync(this, url, mainRequest, md5CachePath, skipCache)
            val fallbackDeferred: Deferred<ImageAutoCutResult>? =
                fallbackRequest?.let { requestAsync(this, url, it, md5CachePath, skipCache) }

            // The overall budget is the fallback timeout, or the main timeout when there is no
            // fallback.
            val maxTimeout = fallbackRequest?.timeout ?: mainRequest.timeout

            val resultModelRequest = try {
                // A timeout exception here is caught below and turned into an error result.
                withTimeout(maxTimeout) {
                    awaitFinalResult(this, url, mainRequest, mainDeferred, fallbackDeferred)
                }
            } catch (e: Exception) {
                ImageAutoCutResult.fromError(e)
            } finally {
                // Runs on success, failure and timeout, so the losing model's request does not
                // keep running.
                mainDeferred.cancel()
                fallbackDeferred?.cancel()
            }


            // Wraps every failure, including timeouts, in a DetectionFailException with the
            // underlying error as its cause.
            if (resultModelRequest.hasError) {
                logWarning(
                    TAG,
                    msg = "Failed to get cutout from both cutout models for $url",
                )
                return@withContext ImageAutoCutResult.fromError(
                    DetectionFailException(
                        "Failed to get cutout from both cutout models",
                        resultModelRequest.error,
                    )
                )
            }


            return@withContext resultModelRequest
        }
    }

    private suspend fun awaitFinalResult(
        scope: CoroutineScope,
        url: String,
        mainRequest: CutoutRequest,
        mainDeferred: Deferred<ImageAutoCutResult>,
        fallbackDeferred: Deferred<ImageAutoCutResult>?,
    ): ImageAutoCutResult {

        // Gives null when main exceeds its timeout; mainDeferred keeps running and can still win
        // the race below. Example: main timeout 2 s and fallback 6 s, and main succeeds at 4 s;
        // the race returns it unless the fallback has already succeeded.
        val mainResult = withTimeoutOrNull(mainRequest.timeout) {
            mainDeferred.await()
        }

        return when {
            // Returned directly, without starting the race.
            mainResult != null && !mainResult.hasError -> {
                logDebug(TAG, "Get cutout from main model ${mainRequest.modelType} for $url")
                mainResult
            }
            else -> getFirstValidResultDeferred(scope, mainDeferred, fallbackDeferred).await()
        }
    }


    companion object {
        private val TAG = checkTag("AutoCutHelper")
        /**
         * Used by both async helpers so that uncaught coroutine failures are logged.
         */
        private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            logError(TAG, msg = "Coroutine exception", exception)
        }
    }
}
