package collage.persistence

import android.content.Context
import app.util.tryOrNull
import com.garviria.renrenex.model.collage.scrap.AbstractAutoSerialScrapData
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.util.ServiceLocator
import com.garviria.util.config.AppConstants
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logError
import com.garviria.util.debug.logIssue
import com.garviria.util.file.Md5FileNameHasher
import com.garviria.util.media.MediaStoreTable
import com.garviria.util.rxutil.subscribeIoCompletable
import com.garviria.util.task.OneTimeTask
import di.DependencyComponent
import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import permission.StorageAccess
import java.io.File

/**
 * Migrating collages that has images absolute path (file://).
 *
 * Correct the path pointers and also move the cached media file to the name
 * derived from the new uri.
 */
internal class ImageUriMigration : OneTimeTask(), DependencyComponent {
    /**
     * Both lookups wait until first access, so ServiceLocator is not queried when the task object
     * is constructed.
     */
    private val contextLazy = lazy { ServiceLocator.get(Context::class.java) }
    private val repositoryLazy = lazy { ServiceLocator.get(CollageRepository2::class.java) }
    /**
     * Video scraps are round-tripped through this V6 Gson so their "source_url" can be rewritten
     * at the JSON-tree level.
     */
    private val gson = CollageRoot.createVersionedGson(CollageRoot.VersionEnum.V6)
    private val fileHelper = Md5FileNameHasher()

    /**
     * As a PublishSubject, it gives each subscriber only the events emitted after that subscriber
     * joins.
     */
    private val progressSubject = PublishSubject.create<MigrationProgress>()

    private val repository: CollageRepository2
        get() {
            return repositoryLazy.value
        }

    private val context: Context
        get() {
            return contextLazy.value
        }


    /**
     * This is rebuilt on every access. It uses the internal filesDir when the external pictures
     * dir is null, and mkdirs runs each time.
     */
    private val reportFile: File
        get() {
            val basePath = context.getExternalFilesDir(AppConstants.picturesPath)
                    ?: context.filesDir
            val cacheFolder = File(basePath, "PRIVATE_CACHE")
            cacheFolder.mkdirs()
            return File(cacheFolder, "MigrateReport.txt")
        }

    /**
     * The check is case-sensitive and needs the scheme, so bare absolute paths like
     * "/sdcard/a.jpg" are not treated as legacy.
     */
    private fun isFileUri(filePath: String): Boolean {
        return filePath.startsWith("file://")
    }

    private fun migrateAllCollages() {
        val collageIds = repository.legacyFilePaths
        // With no ids, a single (0, 0, empty) event is emitted and the method returns, so no
        // report is written and the subject is not completed.
        if (collageIds.isEmpty()){
            progressSubject.onNext(MigrationProgress(0, 0, AbsolutePathMigrateResult.empty()))
            return
        }

        var migratedCollages = 0

        val migratedResults = mutableListOf<CollageMigrationResult>()
        for (cid in collageIds) {
            // migratedCollages counts only collages whose migration returned. A thrown collage
            // adds failed() instead, so 5 ids with 1 throwing gives 4 migrated and 1 failed.
            val result = try {
                val collageResult = migrateCollage(cid.toLong())
                ++migratedCollages
                progressSubject.onNext(
                    MigrationProgress(
                        collageIds.size,
                        migratedCollages
                    )
                )
                collageResult
            } catch (e: Exception) {
                logError("Error happened during single collage migration", "Migration", e)
                CollageMigrationResult.failed()
            }
            migratedResults.add(result)
        }

        val result = AbsolutePathMigrateResult(
            collages = collageIds.size,
            migrateCollages = migratedCollages,
            failCollages = collageIds.size - migratedCollages,
            paths = migratedResults.sumBy { it.migratedPaths },
            sourcePaths = migratedResults.sumBy { it.totalPaths },
            detailResults = migratedResults
        )

        writeReport(result)
        progressSubject.onNext(
            MigrationProgress(
                collageIds.size,
                collageIds.size,
                result
            )
        )
        progressSubject.onComplete()
    }

    private fun migrateCollage(collageId: Long): CollageMigrationResult {
        var migratePaths = 0
        var totalPaths = 0
        val results = mutableListOf<String>()

        // This blocks the current thread, which is the io thread when called from execute.
        val collage = repository.loadCollageData(collageId).blockingGet()

        // image scraps
        collage.unflaggedScraps.forEach scrap@{ scrap: AbstractAutoSerialScrapData ->
            try {
                val path = scrap.image.url
                // Null or non-file URLs are skipped and do not count toward totalPaths.
                if (path == null || !isFileUri(path)) return@scrap
                ++totalPaths

                val uri = MediaStoreTable.resolveUri(path, context)
                if (uri != null) {
                    val uriPath = uri.toString()
                    // The scrap is changed in memory before the cached file is renamed from the
                    // old path's hash to the new URI's hash.
                    scrap.image.url = uriPath

                    moveCollageMedia(collageId, path, uriPath)
                    results.add("$path $uriPath")
                    ++migratePaths
                } else {
                    logDebugWithTag("Image CannotGenerateUri $path", "Migration")
                }
            } catch (e: Exception) {

                logDebugWithTag("Image Exception ${scrap.image.url} ${e.message}", "Migration")
            }
        }

        // video scraps
        collage.videoScraps.forEach scrap@{ scrap: VideoScrapModel ->
            try {
                val path = scrap.videoModel.url
                if (isFileUri(path)) {
                    ++totalPaths
                    // The scrap is serialized, its "video.source_url" is replaced, and it is
                    // deserialized into a new model. That model then replaces the old scrap in the
                    // collage instead of the old one being mutated.
                    MediaStoreTable.resolveUri(path, context)?.let { uri ->
                        val video = gson.toJsonTree(scrap)
                        val videoMedia = video.asJsonObject["video"].asJsonObject
                        videoMedia.remove("source_url")
                        videoMedia.addProperty("source_url", uri.toString())

                        gson.fromJson<VideoScrapModel>(video, VideoScrapModel::class.java)
                            .let { newScrap ->
                                collage.removeScrap(scrap)
                                collage.addScrap(newScrap)

                                results.add("$path $uri")
                                ++migratePaths
                            }
                    }
                }
            } catch (e: Exception) {

                logDebugWithTag("Video Exception ${scrap.videoModel.url} ${e.message}", "Migration")
            }
        }

        // background migration
        try {
            val background = collage.background
            var backgroundUrl: String? = null
            if (isFileUri(background.url)) {
                ++totalPaths

                val uri = MediaStoreTable.resolveUri(background.url, context)
                if (uri != null) {
                    backgroundUrl = uri.toString()

                    ++migratePaths
                    results.add("${background.url} $uri")
                }
            }
            // The background is always reassigned, but it keeps its old URL when resolution failed
            // or the URL was not a file URI.
            collage.background = background.copy(url = backgroundUrl ?: background.url)
        } catch (e: Exception) {
            logDebugWithTag("Background Exception ${collage.background.url} ${e.message}", "Migration")
        }

        // update collage in database
        if (migratePaths > 0) {
            repository.insertCollage(collage).blockingGet()
        }

        return CollageMigrationResult(
            totalPaths,
            migratePaths,
            results
        )
    }

    /**
     * The report file is overwritten on each run.
     */
    private fun writeReport(result: AbsolutePathMigrateResult) {
        reportFile.writeText(result.toReport())

        // we can check total path against failed + migrated
        if (result.failCollages != 0 ||
            result.sourcePaths != result.paths
        ) {
            logIssue(
                MigrationException()
            ) {
                addSection("migration") {
                    put("collages", result.collages)
                    put("successful", result.migrateCollages)
                    put("failed", result.failCollages)
                    put("total_path", result.sourcePaths)
                    put("successful_path", result.paths)
                }
            }
        }
    }

    /**
     * Return true if move files successfully
     */
    private fun moveCollageMedia(collageId: Long, srcUrl: String, mediaUri: String): Boolean {

        val srcPathHash = fileHelper.hash(srcUrl)
        val destPathHash = fileHelper.hash(mediaUri)

        val baseFolder = context.getExternalFilesDir(AppConstants.picturesPath)

        val srcMediaFile = File(baseFolder, "$collageId/$srcPathHash")
        val destMediaFile = File(baseFolder, "$collageId/$destPathHash")

        if (!srcMediaFile.exists()) return false

        return tryOrNull {
            srcMediaFile.renameTo(destMediaFile)
        } ?: false
    }

    override val taskId: String
        get() = "migrate_image_absolute_path_to_uri"

    override val isEnabled: Boolean = true

    override fun shouldRun(): Boolean {
        // Without storage access, this returns false before the base class's own check is
        // consulted.
        if (!StorageAccess.isGranted(context)) return false

        return super.shouldRun()
    }

    override fun execute() {
        // This first event is emitted synchronously, before the background work is subscribed.
        progressSubject.onNext(MigrationProgress.emptyListOnError())

        Completable.fromCallable(::migrateAllCollages).subscribeIoCompletable()
            .subscribe({
                markDone()
            }, { e ->
                logError("Error happened during collage migration", "Migration", e)
                progressSubject.onError(e)
            })
    }

    companion object
}
