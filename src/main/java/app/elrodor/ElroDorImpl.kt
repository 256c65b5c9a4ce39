/*
 * Loads images as RxJava Singles, choosing per request between an image source picked from the URL
 * scheme and a backup file, then optionally retrying with the unknown-scheme source and scheduling
 * a backup save on success. loadImage chains loadWithPolicy, withFactoryFallback and
 * withBackupSave in that order, so the fallback sees the failure of the whole policy chain and the
 * save sees only successful results. All of that work subscribes on one fixed thread pool. A
 * separate suspend path resolves just the media content type, trying an LRU cache, then the backup
 * file, then the sources.
 */
package app.elrodor

import android.util.LruCache
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.CBImageRequest
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.LoadImageException
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.SaveStrategy
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.source.ImageSource
import com.garviria.renrenex.image.elrodor.source.UserAssetImageFactory
import com.garviria.renrenex.image.elrodor.util.FileNotExistException
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.util.android.ext.downscaleToLimit
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.garviria.util.debug.logException
import com.garviria.util.exception.NetworkException
import com.garviria.util.rxutil.scheduleAfterDelay
import io.reactivex.Single
import io.reactivex.internal.schedulers.ExecutorScheduler
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal class ElroDorImpl(private val imageFileHelper: ImageFileHelper) : ElroDor {

    private val processorCount = Runtime.getRuntime().availableProcessors()
    private val cpuRatio = 0.5f
    private val cpuCoreMultiplier = 11

    /**
     * Pool size is processors × 0.5 × 11, truncated: 8 cores give 44 threads and 1 core gives 5.
     */
    private val executor = Executors.newFixedThreadPool((processorCount * cpuRatio * cpuCoreMultiplier).toInt())
    private val scheduler = ExecutorScheduler(executor, true)

    /**
     * A simple LRU cache for media content type.
     */
    private val cache = LruCache<String, MediaContentType>(300)

    /**
     * Any error from the policy chain is replaced by a load from the unknown-scheme source;
     * BackupOnly is excluded so that strategy never reaches a source.
     */
    private fun withFactoryFallback(
        prevTask: Single<DataHolder<*>>,
        imageRequest: CBImageRequest
    ): Single<DataHolder<*>> {
        var task = prevTask
        if (imageRequest.fallbackPcAssetEnabled &&
            imageRequest.loadStrategy != LoadStrategy.BackupOnly
        ) {
            task = task.onErrorResumeNext(
                loadFromFactory(ImageSource.forScheme(UriScheme.UNKNOWN), imageRequest)
            )
        }
        return task
    }

    private fun withBackupSave(
        prevTask: Single<DataHolder<*>>,
        imageRequest: CBImageRequest
    ): Single<DataHolder<*>> {
        var task = prevTask
        when (imageRequest.saveStrategy) {
            // The save is a side effect that does not change the emitted image, and
            // saveBackupImage logs its own synchronous errors instead of failing the Single.
            SaveStrategy.SaveBackup ->
                task = task.doOnSuccess {
                    saveBackupImage(it, imageRequest.url, imageRequest.backupPath)
                }

            SaveStrategy.DoNotSave -> {}
        }
        return task
    }

    private fun loadFromBackup(imageRequest: CBImageRequest): Single<DataHolder<*>> {
        val backupPath = imageRequest.backupPath
            ?: return Single.error(IllegalStateException("Can not load backup image without path"))

        return Single.create { emitter ->
            if (emitter.isDisposed) return@create

            // The request URL is tried first; only USER_ASSETS URLs get a second try with the
            // extracted original URL, and other failures are rethrown into the result.
            val result = runCatching {
                imageFileHelper.loadImage(imageRequest.url, backupPath, imageRequest.displaySize)
            }.recoverCatching { firstError ->
                if (UriScheme.schemeOf(imageRequest.url) != UriScheme.USER_ASSETS) throw firstError
                val assetUrl = UserAssetImageFactory.extractOriginalUrl(imageRequest.url)
                imageFileHelper.loadImage(assetUrl, backupPath, imageRequest.displaySize)
            }
            // A null result or any failure, whatever its cause, is reported as
            // FileNotExistException, which loadWithPolicy relies on to tell a missing backup
            // apart.
            result.getOrNull()
                ?.let { emitter.onSuccess(it) }
                ?: emitter.onError(FileNotExistException())
        }
    }

    private fun cloneImage(image: DataHolder<*>): DataHolder<*> {
        // Non-bitmap holders pass through unchanged; bitmaps are wrapped in a new holder around
        // the downscaled bitmap.
        if (image !is BitmapHolder) {
            return image
        }

        return BitmapHolder(image.data.downscaleToLimit())
    }

    private fun loadFromFactory(
        imageFactory: ImageSource,
        imageRequest: CBImageRequest
    ): Single<DataHolder<*>> {
        val url = imageRequest.url

        // The same id is passed to loadImage and to cancel in doFinally, tying cancellation to
        // this request.
        val requestId = UUID.randomUUID().toString()
        return Single.create<DataHolder<*>> { emitter ->
            try {
                if (emitter.isDisposed) return@create
                val image = imageFactory.loadImage(requestId, url, imageRequest.displaySize)
                // Checked again after the blocking load so nothing is emitted to a disposed
                // subscriber.
                if (emitter.isDisposed) return@create
                emitter.onSuccess(cloneImage(image))
            } catch (e: Exception) {
                logError(msg = "loadImageFromFactory error ${imageFactory.javaClass}, imageRequest: $imageRequest", tag = TAG, throwable = e)
                if (emitter.isDisposed) return@create
                // LoadImageException is wrapped to add the URL; other exceptions are passed on as
                // they are.
                emitter.onError(
                    if (e is LoadImageException) LoadImageException("url: $url", e) else e
                )
            }
        }.let { task ->
            imageRequest.timeout.takeIf { it > 0 }?.let {
                // Applied only for positive timeouts, e.g. 3000 fails with a timeout after 3 s;
                // zero or negative means no limit. doFinally sits after it, so a timeout also
                // cancels the source request.
                task.timeout(it, TimeUnit.MILLISECONDS)
            } ?: task
        }.doFinally {
            imageFactory.cancel(requestId)
        }
    }

    private fun saveBackupImage(image: DataHolder<*>, url: String, backupPath: String?) {
        try {
            // Nothing is saved for URLs the helper already caches or when there is no backup path;
            // the try covers only this check and the scheduling, not the delayed save.
            if (imageFileHelper.isCachedUrl(url)) return
            backupPath ?: return
            scheduleAfterDelay(1000) {
                if (imageFileHelper.saveImage(image, url, backupPath)) {
                    logDebug("backup image saved: [$url] ", TAG)
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun loadFromFactoryByType(imageRequest: CBImageRequest): Single<DataHolder<*>> {
        val url = imageRequest.url
        val scheme = UriScheme.schemeOf(url)
        val imageFactory = ImageSource.forScheme(scheme)
        return loadFromFactory(imageFactory, imageRequest)
    }

    private fun loadWithPolicy(imageRequest: CBImageRequest): Single<DataHolder<*>> {
        return when (imageRequest.loadStrategy) {
            LoadStrategy.NoBackup ->
                loadFromFactoryByType(imageRequest)

            LoadStrategy.LoadBackupWhenFailed -> {
                // Holds the source's network error across the two handlers, so if the backup then
                // reports FileNotExistException the caller gets the network error instead.
                // Example: offline with no backup file yields NetworkException, not
                // FileNotExistException.
                val networkError = Ref.ObjectRef<NetworkException>()
                loadFromFactoryByType(imageRequest)
                    .onErrorResumeNext { t ->
                        if (t is NetworkException) {
                            networkError.element = t
                        }
                        loadFromBackup(imageRequest)
                    }.onErrorResumeNext { t ->
                        Single.error(
                            if (t is FileNotExistException && networkError.element != null) {
                                networkError.element!!
                            } else {
                                t
                            }
                        )
                    }
            }

            // The source Single is built here but runs only if the backup fails.
            LoadStrategy.BackupFirst -> loadFromBackup(imageRequest).onErrorResumeNext(
                loadFromFactoryByType(imageRequest)
            )

            LoadStrategy.BackupOnly -> loadFromBackup(imageRequest)
        }
    }

    override fun loadImage(imageRequest: CBImageRequest): Single<DataHolder<*>> {
        // subscribeOn moves the whole composed chain, including backup reads and the fallback,
        // onto the pool.
        return loadWithPolicy(imageRequest)
            .let { withFactoryFallback(it, imageRequest) }
            .let { withBackupSave(it, imageRequest) }
            .subscribeOn(scheduler)
    }

    /**
     * Attempts to load image content type as lightweight as possible.
     *
     * Logic: Cache -> File (backup path, or user asset path) -> ImageSource -> ImageSource (fallback)
     */
    override suspend fun loadImageSuspend(imageRequest: CBImageRequest): MediaContentType? {
        val url = imageRequest.url

        // A cache hit skips all file and source work.
        cache[url]?.let { return it }

        // File backup
        imageRequest.backupPath?.let { backupPath ->
            val backupResult = runCatching {
                imageFileHelper.getMediaContentType(url, backupPath)
            }.recoverCatching { firstError ->
                if (UriScheme.schemeOf(url) != UriScheme.USER_ASSETS) throw firstError
                val assetUrl = UserAssetImageFactory.extractOriginalUrl(url)
                imageFileHelper.getMediaContentType(assetUrl, backupPath)
            }.getOrNull()
            // Content types found in the backup file are returned without being cached.
            backupResult?.let { return it }
        }

        // Content provider
        val imageFactory = ImageSource.forScheme(UriScheme.schemeOf(url))
        // The fallback source is tried only when the first source throws, not when it returns
        // null, and an exception from the fallback propagates to the caller.
        val assetResult = try {
            imageFactory.getMediaContentType(url)
        } catch (error: Exception) {
            if (imageRequest.fallbackPcAssetEnabled) {
                val fallback = ImageSource.forScheme(UriScheme.UNKNOWN)
                fallback.getMediaContentType(url)
            } else {
                null
            }
        }

        // Only non-null source results are cached, up to 300 entries before the least recently
        // used is evicted.
        assetResult?.let { cache.put(url, it) }
        return assetResult
    }

    companion object {
        private const val TAG = "ElroDorImpl"
    }
}
