/*
 * Stores and loads collages by combining a database helper with page structure and thumbnail files
 * on disk, and returns the results as RxJava Singles and LiveData. Thumbnail lists come from a
 * Store whose key is the time of the last database change. Each change notification therefore
 * misses the cache and queries the database again. The fetch posts the full list to one LiveData,
 * while the change listener posts only newly added entries to another. Loading a collage first
 * asks the file utility for page models. When there are none, it builds paged files from the
 * database record and reads them again.
 */
package com.garviria.renrenex.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.repository.db.MultiPageThumbnailFixer
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.util.config.AppConstants
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.recordException
import com.garviria.util.debug.runSafely
import com.garviria.util.rxutil.subscribeIoSingle
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.impl.extensions.get
import collage.persistence.CollageDBHelper
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.withContext
import app.json2.CollagePageJsonModel
import app.util.tryOrNull

/**
 * Write work runs on the injected worker scheduler, and file reads run on the IO scheduler, so
 * most public methods return Singles that are not yet subscribed.
 */
@OptIn(kotlin.time.ExperimentalTime::class)
class CollageRepository(
    private val mContext: Context,
    private val collageDAO: CollageDBHelper,
    private val collageJsonTranslator: ICollageJsonTranslator,
    private val imageTransporter: CollageFileManager,
    private val multiPageFileUtil: MultiPageFileUtil,
    private val mWorkerScheduler: Scheduler,
    private val resourceManager: ResourcerManager
) : CollageRepository2 {
    /**
     * Receives only the thumbnails added since the previous list, as computed by the change
     * listener, not the full list.
     */
    private val collageThumbnails: MutableLiveData<List<CollageThumbnail>> = MutableLiveData()
    /**
     * Serves as the Store key: a fresh timestamp after each database change makes the next get a
     * cache miss, which forces a new database read.
     */
    private var lastUpdateTime: Long = System.currentTimeMillis()
    /**
     * Holds the full, fixed-up thumbnail list, posted by the fetcher after every successful
     * database read.
     */
    private val cachedThumbnails: MutableLiveData<List<CollageThumbnail>> = MutableLiveData()
    /**
     * With a maximum size of 1, only the entry for the latest timestamp stays cached, and it is
     * dropped ten minutes after being written.
     */
    private val thumbnailFetcher: Store<Long, List<CollageThumbnail>> = StoreBuilder
        .from(createThumbnailFetcher())
        .cachePolicy(
            MemoryPolicy.builder<Long, List<CollageThumbnail>>()
                .setMaxSize(1L)
                .setExpireAfterWrite(10.toDuration(DurationUnit.MINUTES))
                .build()
        )
        .build()

    init {
        // The listener blocks its calling thread until the new fetch finishes, because it uses
        // runBlocking.
        collageDAO.addListener(CollageDBHelper.OnChangeListener {
            lastUpdateTime = System.currentTimeMillis()
            // Calling getCachedThumbnails may itself run a blocking preload the first time, when
            // the LiveData has no value yet.
            val previousThumbnails: List<CollageThumbnail> =
                getCachedThumbnails().value ?: emptyList()
            val updatedThumbnails: List<CollageThumbnail> =
                tryOrNull {
                    runBlocking(Dispatchers.IO) {
                        // The new lastUpdateTime key is not cached, so this always reaches the
                        // fetcher and re-reads the database.
                        thumbnailFetcher.get(lastUpdateTime)
                    }
                } ?: emptyList()

            // Publish only the thumbnails that were not known before
            if (updatedThumbnails.size > previousThumbnails.size) {
                // Example: with 3 thumbnails before and 5 after, the 2 entries not equal to any
                // earlier one are posted. A deletion or an unchanged count posts nothing.
                collageThumbnails.postValue(updatedThumbnails - previousThumbnails.toSet())
            }
        })
    }

    /**
     * The key is ignored; every fetch reads all thumbnails from the database.
     */
    private fun createThumbnailFetcher(): Fetcher<Long, List<CollageThumbnail>> =
        Fetcher.of { _: Long ->
            withContext(Dispatchers.IO) {
                try {
                    val thumbnails = collageDAO.getCollageThumbnails()
                    logDebug(TAG, "Fetched " + thumbnails.size + " collage thumbnails")
                    // The fixed list is posted to cachedThumbnails as a side effect before it is
                    // returned as the Store value.
                    MultiPageThumbnailFixer.fixThumbnails(thumbnails)
                        .also { cachedThumbnails.postValue(it) }
                } catch (e: Throwable) {
                    // On any failure, the exception is recorded and an empty list is returned,
                    // which the Store then caches for that key. cachedThumbnails is not updated in
                    // that case.
                    recordException(FetchCollageThumbnailFailException(cause = e))
                    emptyList()
                }
            }
        }

    /**
     * Returns the cached list for the current timestamp if present; otherwise it runs the fetcher.
     */
    override fun getThumbnails(): Single<List<CollageThumbnail>> {
        return rxSingle(Dispatchers.IO) {
            thumbnailFetcher.get(lastUpdateTime)
        }
    }

    fun getNewThumbnails(): MutableLiveData<List<CollageThumbnail>> = collageThumbnails

    override fun findFilePathsModifiedAfter(modifiedAfter: Long): List<String> {
        return collageDAO.getCollageIdsModifiedAfter(modifiedAfter)
    }

    override fun getTrashedFilePaths(): List<String> {
        return collageDAO.getNotUserSavedCollageIds()
    }

    /**
     * Loads every page model, reads each page's structure file in parallel on the IO scheduler,
     * and groups the results under the collage id.
     */
    override fun loadCollage(collageId: Long): Single<CollageGroup> {
        return loadPages(collageId)
            .subscribeIoSingle()
            .flatMap { collagePageJsonModels: List<CollagePageJsonModel> ->
                val scheduler = Schedulers.io()
                val pageCollages: Single<List<PageCollage>> =
                    if (collagePageJsonModels.isEmpty()) {
                        // A collage with no pages yields an empty group without calling zip.
                        Single.just(emptyList<PageCollage>())
                    } else {
                        // zip waits for every page load, and any failed page fails the whole
                        // group.
                        Single.zip(
                            collagePageJsonModels.map { page: CollagePageJsonModel ->
                                multiPageFileUtil.loadPagedCollageAsync(collageId, page.id, page.structurePath)
                                    .subscribeOn(scheduler)
                            },
                            Function<Array<Any>, List<PageCollage>> { results ->
                                results.filterIsInstance<PageCollage>()
                            }
                        )
                    }
                // Pages and collages are paired by index, so the first page's thumbnail path goes
                // to the first loaded collage. If the filter dropped an element, the pairs stop at
                // the shorter list.
                pageCollages.map { collages: List<PageCollage> ->
                    val pagedCollages = collagePageJsonModels.zip(collages).map { (page, collage) ->
                        collage.thumb = File(page.thumbnailPath)
                        collage
                    }
                    CollageGroup(collageId, pagedCollages)
                }
            }
    }

    private fun getCollageStructureName(collageId: Long): String =
        collageDAO.getStructJson(collageId)

    private fun getCollageFilePaths(collageId: Long): List<String> =
        multiPageFileUtil.listCollageFiles(collageId)


    override fun getFilePathsForCollage(id: Long): List<String> {
        // Returns the collage's file paths followed by the value stored by getStructJson for that
        // id.
        return getCollageFilePaths(id).plus(getCollageStructureName(id))
    }

    override fun getAllFilePaths(): List<String> = getDbFilePaths().plus(getStoredFilePaths())

    private fun getDbFilePaths(): List<String> =
        collageDAO.getAllCollageIds()

    private fun getStoredFilePaths(): List<String> = multiPageFileUtil.listAllCollageFiles()

    private fun loadCollageFromDb(collageId: Long): Collage =
        collageDAO.queryCollageById(collageId).also {
            // The collage read from the database is handed to the image transporter before it is
            // returned.
            imageTransporter.transportImages(it)
        }

    /**
     * Turns database collages into paged files under the given id, then copies the first page's
     * data into the database row.
     */
    private fun loadCollageFor(
        id: Long, collages: List<Collage>, updateEditDate: Boolean,
        onThumbnailAbsent: (PageCollage) -> String = { "" },
    ): Single<CollageGroup> {
        return multiPageFileUtil.createPagedCollages(
            id, collages, onThumbnailAbsent
        )
            .doOnSuccess { collageGroup: CollageGroup ->
                collageGroup.collages.firstOrNull()?.let {
                    val pageCollage: PageCollage = it
                    // The row is updated only when the first page has a thumbnail file; it records
                    // the thumbnail path, aspect ratio, whether the grid has slots, and the page
                    // count.
                    pageCollage.thumb?.let { collageFile: File ->
                        collageDAO.updateCollage(
                            id,
                            collageFile.absolutePath,
                            updateEditDate,
                            pageCollage.aspectRatio,
                            pageCollage.grid.slots.isNotEmpty(),
                            collageGroup.collages.size
                        )
                    }
                }
            }
    }

    override fun getLegacyFilePaths(): List<String> {
        return collageDAO.getAllStructJsons()
    }

    /**
     * When no page models exist on disk, the collage is built from the database record and written
     * as pages, and then the page models are read again.
     */
    override fun loadPages(collageId: Long): Single<List<CollagePageJsonModel>> {
        return multiPageFileUtil.getPagesAsync(collageId)
            .flatMap { pages: List<CollagePageJsonModel> ->
                if (pages.isEmpty()) {
                    createPagedCollageFromDb(collageId)
                        .flatMap { multiPageFileUtil.getPagesAsync(collageId) }
                } else {
                    Single.just(pages)
                }
            }
    }

    /**
     * Returns only the first page, with its thumbnail file attached.
     */
    override fun loadCollageData(collageId: Long): Single<PageCollage> {
        return loadPages(collageId)
            .subscribeIoSingle()
            .flatMap { pages: List<CollagePageJsonModel> ->
                if (pages.isEmpty()) {
                    createPagedCollageFromDb(collageId)
                } else {
                    val firstPage = pages[0]
                    multiPageFileUtil.loadPagedCollageAsync(collageId, firstPage.id, firstPage.structurePath)
                        .subscribeIoSingle()
                        .doOnSuccess { collage: PageCollage ->
                            collage.thumb = File(firstPage.thumbnailPath)
                        }
                }
            }
            .onErrorResumeNext { _: Throwable -> createPagedCollageFromDb(collageId) }
    }

    /**
     * The first call blocks the caller until the thumbnails are fetched.
     */
    fun getCachedThumbnails(): LiveData<List<CollageThumbnail>> {
        if (cachedThumbnails.value == null) {
            preloadCollageThumbnails()
        }
        return cachedThumbnails
    }

    /**
     * Despite its name, this leaves the source collage untouched: it creates a new database
     * record, copies the source's pages to it, and fills the row from the first copied page. It
     * returns the new id.
     */
    override fun deleteCollage(id: Long): Single<Long> {
        return loadCollageData(id).map { collage: PageCollage ->
            val collageDBId = collageDAO.createRecord()
            val pages = multiPageFileUtil.duplicatePages(id, collageDBId)
            val mainCollage = pages[0]
            collageDAO.updateCollage(
                collageDBId,
                mainCollage.thumbnailPath,
                true,
                collage.aspectRatio,
                collage.grid.slots.isNotEmpty(),
                pages.size
            )
            collageDBId
        }
            .subscribeOn(mWorkerScheduler)
    }

    override fun saveCollage(collage: PageCollage): Single<Long> {
        // -1 means "use the current time" as the modified time.
        return updateCollage(collage, -1L)
    }

    /**
     * Removes the database row and the collage files for the id, then emits that id.
     */
    override fun restoreCollage(id: Long): Single<Long> {
        return Single.fromCallable {
            deleteCollageById(id)
        }.subscribeOn(mWorkerScheduler)
    }

    /**
     * A new record id is created first, and the imported collages are written as pages of that id
     * without updating the edit date.
     */
    override fun importCollages(collages: List<Collage>): Single<CollageGroup> {
        return Single.fromCallable { collageDAO.createRecord() }
            .flatMap { id: Long -> loadCollageFor(id, collages, false) }
            .subscribeOn(mWorkerScheduler)
    }

    override fun updateCollage(collage: PageCollage, modifiedTime: Long): Single<Long> {
        // The database row is written only after the structure file and the page model have been
        // saved.
        return saveCollagePages(collage)
            .toSingle {
                saveCollageWithTime(modifiedTime, collage)
            }
    }

    override fun insertCollage(collage: Collage): Single<Long> {
        // Only collages that already have an id are accepted. The id of -1 is rejected
        // immediately, not through the returned Single.
        require(collage.id != -1L) { "Migrate only apply to existing collages." }
        return Single.fromCallable { saveCollageData(collage) }
            .subscribeOn(mWorkerScheduler)
    }

    private fun loadCollageSingle(collageId: Long): Single<Collage> {
        return Single.fromCallable {
            loadCollageFromDb(collageId)
        }
    }

    // Loads the collage from the database and stores it as paged collage files
    private fun createPagedCollageFromDb(collageId: Long): Single<PageCollage> {
        return loadCollageSingle(collageId)
            .subscribeOn(mWorkerScheduler)
            .flatMap { collage: Collage -> loadCollageFor(collageId, listOf(collage), true) }
            .map { collageGroup: CollageGroup -> collageGroup.collages[0] }
    }

    /**
     * Returns the collage id on success. If JSON conversion or the database update throws, it
     * records the exception and returns -1.
     */
    private fun saveCollageData(collage: Collage): Long {
        return collage.runCatching {
            val json: String = collageJsonTranslator.toJsonDefault(this)

            collageDAO.updateCollage(
                collage.id,
                collage.thumb?.absolutePath ?: "",
                true,
                collage.aspectRatio,
                collage.grid.slots.isNotEmpty(),
                structJson = json
            )
            collage.id
        }
            .onFailure { recordException(it) }
            .getOrElse { -1L }
    }

    private fun preloadCollageThumbnails() {
        runBlocking(Dispatchers.IO) {
            thumbnailFetcher.get(lastUpdateTime)
        }
    }

    private fun saveCollageWithTime(i: Long, collage: PageCollage): Long {
        // Example: an input of -1 stores System.currentTimeMillis(); any other value is stored as
        // given.
        val modifiedTime = if (i == -1L) System.currentTimeMillis() else i
        collageDAO.updateCollage(
            collage.id,
            collage.thumb?.absolutePath ?: "",
            true,
            collage.aspectRatio,
            collage.grid.slots.isNotEmpty(),
            modifiedTime = modifiedTime
        )
        return collage.id
    }

    private fun saveCollagePages(collage: PageCollage): Completable {
        // Writes the page structure file first, then saves a single page model that points to that
        // file and to the thumbnail path, or an empty string when there is no thumbnail.
        return saveCollageStructure(collage).flatMapCompletable { structureFilePath: String ->
            val page = CollagePageJsonModel(
                collage.pageId,
                structureFilePath,
                collage.thumb?.absolutePath ?: "",
                collage.size.toCBSizeF()
            )
            multiPageFileUtil.savePageModels(collage.id, listOf(page))
        }
    }

    private fun deleteCollageById(id: Long): Long {
        // The database row is removed before the files, so the row is already gone if file
        // deletion fails.
        collageDAO.deleteCollage(id)
        deleteCollageFiles(id)
        return id
    }

    private fun deleteCollageFiles(collageId: Long) {
        runSafely {
            val externalFilesDir = mContext.getExternalFilesDir(null)
            // Collage files live in a folder named after the id, under the app's external collage
            // folder.
            val collagesDir = File(externalFilesDir, AppConstants.collageFolderName)
            val collageDir = File(collagesDir, collageId.toString())
            if (collageDir.exists() && collageDir.isDirectory) {
                collageDir.deleteRecursively()
            }
            // Page files managed by the file utility are deleted separately from the id folder.
            multiPageFileUtil.deletePages(collageId)
        }
    }

    class FetchCollageThumbnailFailException(
        message: String? = null, cause: Throwable? = null
    ) : RuntimeException(message, cause)

    fun deleteCollages(ids: List<Long>): Single<List<Long>> {
        return Single.fromCallable {
            // Ids are deleted in order on one worker thread. If deleting any row throws, the
            // Single fails, and the ids after it are not processed.
            ids.map { id -> deleteCollageById(id) }
        }.subscribeOn(mWorkerScheduler)
    }

    private fun saveCollageStructure(collage: PageCollage): Single<String> {
        return Single.fromCallable {
            // Emits the absolute path of the saved structure file, which becomes the page model's
            // structure path.
            multiPageFileUtil.saveCollage(collage.id, collage).absolutePath
        }.subscribeIoSingle()
    }

    companion object {
        private val TAG = checkTag("CollageRepository")
    }
}
