/*
 * Makes sure the cutout model file is on local storage and downloads it through S3ModelDownloader
 * when it is missing or no larger than 8 MiB. awaitPreload goes through a store built around
 * downloadModelIfNotExist, which blocks on the download's progress until it reports 100. A
 * separate shared-preferences flag records whether a hint has been shown.
 */
package com.garviria.renrenex.cutout.data

import android.content.Context
import app.cutout.getModelPath
import com.garviria.util.SingletonStoreUtil
import com.garviria.util.debug.recordException
import com.garviria.util.getFresh
import com.garviria.util.rxutil.subscribeIoObservable
import kotlinx.coroutines.rx2.rxSingle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val KEY_HAS_SHOWN_HINT = "KEY_HAS_SHOWN_HINT"

class AWSCutoutRepository constructor(private val context: Context) : ShapePreloader {

    private val prefs = context.getSharedPreferences("com.garviria.lib.cutout", Context.MODE_PRIVATE)
    /**
     * This stays null when the model is already present or when building the downloader throws;
     * downloadModelIfNotExist then fails if a download is still needed.
     */
    private var downloader: S3ModelDownloader? = null

    private val downloadRequests = SingletonStoreUtil.buildStore(::downloadModelIfNotExist)
    /**
     * This must stay declared after downloader, because initDownloader assigns that field and a
     * later null initializer would erase the value.
     */
    private val downloaderReady = initDownloader()

    private val progressSubject = PublishSubject.create<Pair<Int, String?>>()
    private val progress: Observable<Pair<Int, String?>> = progressSubject.hide()

    private fun initDownloader(): Boolean {
        return if (isPreloaded) true
        else {
            try {
                downloader = S3ModelDownloader()
                return true
            } catch (t: Throwable) {
                recordException(t)
                return false
            }
        }
    }

    override val isCacheReady: Boolean
        get() {
            return downloaderReady
        }

    /**
     * Reading this has a side effect: it returns the stored flag and then sets it to true, so the
     * first read after install gives false and every later read gives true.
     */
    override val isLoadingCache: Boolean
        get() {
            val hasShownHint = prefs.getBoolean(KEY_HAS_SHOWN_HINT, false)
            setShownHint(true)
            return hasShownHint
        }

    /**
     * Runs on the IO dispatcher and returns only once the progress stream emits 100, because the
     * filter drops every lower value and blockingFirst waits for the first value that passes.
     */
    private suspend fun downloadModelIfNotExist(): Unit = withContext(Dispatchers.IO) {
        if (isPreloaded) return@withContext
        val downloader = downloader ?: run {
            // The error is pushed into progressSubject as well as thrown, so subscribers to
            // progress see the same failure.
            throw RuntimeException("unable to init s3 model downloader").also {
                progressSubject.onError(it)
            }
        }

        downloader.downloadModel(getModelPath(context))
            .doOnNext {
                progressSubject.onNext(it to "Downloading...")
            }
            .doOnError {
                progressSubject.onError(it)
                throw it
            }
            .filter { it == 100 }
            .subscribeIoObservable()
            .blockingFirst()
    }

    override fun awaitPreload(): Single<Unit> {
        return rxSingle(Dispatchers.IO) {
            downloadRequests.getFresh()
        }
    }

    override val isPreloaded: Boolean
        get() {
            // initDownloader and downloadModelIfNotExist also check this, so a file at or under
            // the 8 MiB limit is downloaded again and overwritten.
            val file = File(getModelPath(context))
            return file.exists() && file.length() > 8_388_608 // model file must be larger than 8 MiB
        }

    override fun preload() {
        // Fire-and-forget form of awaitPreload: the result is dropped and any error is only
        // recorded.
        awaitPreload().subscribe({}, { recordException(it) })
    }

    fun setShownHint(shown: Boolean) {
        prefs.edit().putBoolean(KEY_HAS_SHOWN_HINT, shown).apply()
    }
}
