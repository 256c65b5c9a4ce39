/*
 * Holds the editing state of every page of one multi-page collage in memory, loads it from saved
 * page models and writes it back to page files and the collage's database row. removeById must be
 * called first: it sets the collage id and preview scheduler that rendering and saving use, then
 * loads the page models and rebuilds editing states in syncFromModels. Every mutation emits a new
 * list through editingStatesSubject. addState, insertStateAt and a content-changing updateStateAt
 * emit twice, first without a preview path and then with the rendered preview. persist compares
 * page ids between the editingStates snapshot and the current list, saves only added or changed
 * pages, then updates the database row and deletes the temporary preview folder.
 */
package com.garviria.renrenex.multipage.repository

import android.content.Context
import app.drasalor.CollageEditingState
import app.json2.CollagePageJsonModel
import app.util.tryOrNull
import collage.persistence.CollageDBHelper
import com.garviria.renrenex.collageview.capture.CaptureCollageService
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.CaptureCollageRequest
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.renrenex.repository.MultiPageFileUtil
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.file.FileStore
import com.garviria.util.file.FileUtils
import com.garviria.util.file.StorageScope
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeIoCompletable
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.util.Stack

class MultiPageCollageRepositoryImpl(
    private val context: Context,
    private val collageRepository: CollageRepository2,
    private val multiPageFileUtil: MultiPageFileUtil,
    private val androidFileUtil: FileStore,
    private val collageDAO: CollageDBHelper
) : MultiPageScopedRepository {
    /**
     * Holds the subscriptions started by removeById, syncFromModels and updateChangedPagesOf, so
     * stop can cancel them.
     */
    private val disposables = CompositeDisposable()
    /**
     * The live page list. It starts as an empty list and the shown code never terminates it, so
     * the `!!` reads below find a value.
     */
    private val editingStatesSubject = BehaviorSubject.createDefault<List<CollageEditingState>>(emptyList())
    /**
     * Used in file paths, the database update and the capture service backup path. It stays 0
     * until removeById runs.
     */
    private var collageId: Long = 0L
    /**
     * Stays null until removeById runs. While it is null, renderPreview yields an empty path
     * instead of rendering.
     */
    private var editorProtocol: CaptureTaskScheduler? = null

    /**
     * Snapshot of the pages as last loaded or persisted. persist diffs the live list against it to
     * find new and changed pages.
     */
    private var editingStates: List<CollageEditingState> = emptyList()
    /**
     * Page models as last loaded or saved. combinePageSavesOf falls back to these for pages that
     * were not re-saved.
     */
    private var pageJsonModels: List<CollagePageJsonModel> = emptyList()

    /**
     * Looks up the preview scheduler registered under this id string with Preview mode, then loads
     * the collage's pages asynchronously. The method returns before the states arrive.
     */
    override fun removeById(id: Long) {
        collageId = id
        editorProtocol = ServiceLocator.get(
            CaptureTaskScheduler::class.java,
            id.toString(),
            RenderMode.Preview
        )
        val pageJsonModelSingle = collageRepository.loadPages(id)
            .onErrorReturnItem(emptyList())
            .subscribeIoSingle()
        pageJsonModelSingle
            .subscribe { pageJsonModels ->
                this.pageJsonModels = pageJsonModels
                this@MultiPageCollageRepositoryImpl.syncFromModels(pageJsonModels)
            }
            .addTo(disposables)
    }

    override fun addState(collageEditingState: CollageEditingState): Completable {
        logDebugWithTag("appendPage", TAG)
        return updateEditingState(collageEditingState) { states, newEditingState ->
            states + newEditingState
        }
    }

    /**
     * An index out of range makes tryOrNull give null, and Maybe.fromCallable then completes empty
     * instead of failing.
     */
    override fun getStateAt(index: Int): Maybe<CollageEditingState> {
        logDebugWithTag("getCollageState $index", TAG)
        return Maybe.fromCallable { tryOrNull { editingStatesSubject.value!![index] } }
    }

    override fun observeStates(): Observable<List<CollageEditingState>> = editingStatesSubject.hide()

    /**
     * Synchronous snapshot of the current list, falling back to an empty list if the subject has
     * no value.
     */
    override val states: List<CollageEditingState>
        get() = editingStatesSubject.value ?: emptyList()

    /**
     * The index may range from 0 to size inclusive. The first, preview-less list is built when
     * this method is called, so an invalid index throws here rather than through the Completable.
     */
    override fun insertStateAt(
        index: Int,
        collageEditingState: CollageEditingState
    ): Completable {
        logDebugWithTag("appPage $index", TAG)
        return updateEditingState(collageEditingState) { states, newEditingState ->
            states.toMutableList().apply {
                add(index, newEditingState)
            }
        }
    }

    override fun removeStateAt(index: Int): Completable {
        // No preview is rendered. An invalid index surfaces as an error of the Completable.
        return Completable.fromCallable {
            editingStatesSubject.value!!.toMutableList()
                .also { m -> m.removeAt(index) }
                .let { m -> editingStatesSubject.onNext(m) }
        }
    }

    /**
     * Runs at once, without a Completable. For example, with [A, B, C] and 0 to 2, removeAt(0)
     * leaves [B, C] and add(2, A) gives [B, C, A], so endIndex counts positions after the removal.
     */
    override fun moveState(startIndex: Int, endIndex: Int) {
        editingStatesSubject.value?.toMutableList()
            ?.also { it.add(endIndex, it.removeAt(startIndex)) }
            ?.also { editingStatesSubject.onNext(it) }
    }

    /**
     * The old state is read at subscription time. A new preview is rendered only when the collage
     * differs or the old image path fails needsRecaptureOf. Otherwise only the undo and redo
     * stacks are replaced.
     */
    override fun updateStateAt(index: Int, newState: CollageEditingState): Completable {
        logDebugWithTag("update Page $index", TAG)
        return Single.fromCallable { editingStatesSubject.value!![index] }
            .flatMapCompletable { oldState ->
                if (oldState.collage != newState.collage || needsRecaptureOf(oldState.imagePath)) {
                    updateEditingState(newState) { states, newEditingState ->
                        states.toMutableList().apply {
                            set(index, newEditingState)
                        }
                    }
                } else {
                    // When pages content do not change, we don't need to re-generate the thumbnail.
                    Completable.fromCallable {
                        // Keeps the old collage and image path of that page and takes only the
                        // history from newState.
                        val pageList = (editingStatesSubject.value ?: emptyList()).toMutableList()
                        pageList[index] = pageList[index]
                            .copy(
                                undoCommands = newState.undoCommands,
                                redoCommands = newState.redoCommands
                            )
                        editingStatesSubject.onNext(pageList)
                    }
                }
            }
    }

    override fun persist(): Completable {
        // Takes the current list once, since the subject always holds a value.
        return editingStatesSubject.first(emptyList()).subscribeIoSingle()
            .flatMap { newEditingStates ->
                val captureService = captureServiceOf()
                // Pages are matched by collageId. Ids present in the old snapshot but not the new
                // list are not saved, and combinePageSavesOf keeps only the ids in newPageIds.
                val oldPageIds = editingStates.map { it.collageId }
                val newPageIds = newEditingStates.map { it.collageId }
                val persistDiff = ListDiffer().diff(oldPageIds, newPageIds)
                // Pages in both lists are re-saved only when their states are not equal, so
                // untouched pages keep their existing files.
                val overrideStates = persistDiff.getRemainedItems().mapNotNull {
                    pairEditingStatesOf(editingStates, newEditingStates, it)
                }.filter { it.first != it.second }.map {
                    it.second
                }
                val overridePageSingle = savePagesOf(overrideStates, captureService)
                // Pages whose ids are new since the snapshot are saved in full.
                val newStates = persistDiff.getAddedItems().mapNotNull { addId ->
                    newEditingStates.firstOrNull { it.collageId == addId }
                }
                val newPageSingle = savePagesOf(newStates, captureService)
                combinePageSavesOf(overridePageSingle, newPageSingle, newPageIds)
            }.flatMapCompletable {
                updateToDBAndCleanCache(it)
            }
    }

    /**
     * clear disposes the subscriptions but leaves the container usable, so removeById can be
     * called again.
     */
    override fun stop() {
        disposables.clear()
    }

    /**
     * Emits two lists built from the list read when this method is called: one with the state but
     * no image path, then one with the rendered preview path. Changes made to the subject while
     * rendering runs are overwritten by the second list.
     */
    private fun updateEditingState(
        collageEditingState: CollageEditingState,
        updateStrategy: (List<CollageEditingState>, CollageEditingState) -> List<CollageEditingState>
    ): Completable {
        val states = editingStatesSubject.value?.toMutableList() ?: emptyList()
        // If rendering fails, the first list has already been emitted, and the Completable ends
        // with the error.
        return renderPreview(collageEditingState.collage)
            .toObservable()
            .map { imagePath ->
                collageEditingState
                    .let {
                        CollageEditingState.create(
                            collage = it.collage,
                            undoCommands = it.undoCommands,
                            redoCommands = it.redoCommands,
                            imagePath = imagePath
                        )
                    }
                    .let { newEditingState ->
                        updateStrategy(states, newEditingState)
                    }
            }
            .startWith(
                collageEditingState
                    .let {
                        CollageEditingState.create(
                            collage = it.collage,
                            undoCommands = it.undoCommands,
                            redoCommands = it.redoCommands
                        )
                    }
                    .let { newEditingState ->
                        updateStrategy(states, newEditingState)
                    }
            )
            .doOnNext { editingStatesSubject.onNext(it) }
            .ignoreElements()
    }

    /**
     * Writes the first page's thumbnail, the first collage's aspect ratio, whether any page has
     * video scraps, the page count and the current time. An empty list makes the [0] reads throw,
     * which fails the Completable.
     */
    private fun updateToDBAndCleanCache(
        collagePageJsonModels: List<CollagePageJsonModel>
    ): Completable {
        return Completable.fromCallable {
            val collages = editingStatesSubject.value!!.map { it.collage }
            collageDAO.updateCollage(
                collageId,
                collagePageJsonModels[0].thumbnailPath,
                true,
                collages[0].aspectRatio,
                collages.any { it.videoScraps.isNotEmpty() },
                collagePageJsonModels.size,
                System.currentTimeMillis()
            )
            // Image paths are switched to the saved thumbnails before the temporary previews they
            // may point to are deleted.
            setPageJsonModels(collagePageJsonModels)
            clearPreviewCache()
        }.subscribeIoCompletable()
    }

    private fun clearPreviewCache() {
        // The same folder name that renderPreview passes to the scheduler.
        val pageDir = File(androidFileUtil.getScopeDirectory(StorageScope.PublicCache), "multipage_preview")
        pageDir.deleteRecursively()
    }

    /**
     * Copies an existing image into this collage's storage under the page's id and returns the
     * copy's absolute path.
     */
    private fun copyPreviewFile(collage: PageCollage, imagePath: String): Single<String> {
        return Single.fromCallable {
            multiPageFileUtil.importThumbnail(
                collageId,
                imagePath,
                collage.pageId
            ).also {
                logDebugWithTag("copyCollagePreviewFile ${it.absolutePath}", TAG)
            }.absolutePath
        }.subscribeIoSingle()
    }

    /**
     * A new capture service is built for each persist, using resources backed up under the collage
     * id and the widget factory registered under the same id string.
     */
    private fun captureServiceOf(): CaptureCollageService {
        val resourcer = ElroDor.newResourcerManager()
            .withBackupPath(collageId.toString())
            .withFallbackPcAssetEnabled(true)
        val widgetFactory = ServiceLocator.get(
            ScrapWidgetFactoryImpl::class.java,
            collageId.toString()
        )
        return CaptureCollageService(
            context,
            resourcer,
            widgetFactory,
            RenderMode.Preview
        )
    }

    private fun renderPreview(collage: Collage): Single<String> {
        // An empty path later fails needsRecaptureOf, so persist captures that page itself.
        val taskScheduler: CaptureTaskScheduler = editorProtocol ?: return Single.just("")

        // The height keeps the page's ratio, e.g. an aspectRatio of 1.6 gives 800 / 1.6 = 500.
        // Fractions are truncated by toInt.
        val previewHeight = (PREVIEW_WIDTH / collage.aspectRatio).toInt()

        return taskScheduler.dispatch(
            CaptureCollageRequest(
                collage,
                width = PREVIEW_WIDTH,
                height = previewHeight,
                folderName = "multipage_preview"
            ),
            0
        ).map { it.absolutePath }
    }

    /**
     * An existing local file is copied. A missing file, including an empty path or a remote URL
     * that is not a local file, is captured anew.
     */
    private fun resolvePreviewOf(
        collage: PageCollage,
        imagePath: String,
        captureCollageService: CaptureCollageService
    ): Single<String> {
        return if (File(imagePath).exists()) {
            copyPreviewFile(collage, imagePath)
        } else {
            saveCollagePreview(collage, captureCollageService)
        }
    }

    /**
     * Returns null when either list lacks the page id, so that page is not treated as changed.
     */
    private fun pairEditingStatesOf(
        editingStates: List<CollageEditingState>,
        newEditingStates: List<CollageEditingState>,
        pageId: String
    ): Pair<CollageEditingState, CollageEditingState>? {
        return editingStates.firstOrNull { it.collageId == pageId }?.let { oldState ->
            newEditingStates.firstOrNull { it.collageId == pageId }?.let { newState ->
                oldState to newState
            }
        }
    }

    /**
     * True for an empty path, for any path that is not remote, and for a remote path that is not
     * reachable. For example, "" gives true at once.
     */
    private fun needsRecaptureOf(imagePath: String): Boolean {
        return imagePath.isEmpty() || !UriScheme.isRemote(imagePath)
            || !FileUtils.isUrlAvailable(context, imagePath)
    }

    /**
     * The capture has no time limit. Height follows the same formula as renderPreview, so the
     * saved thumbnail matches the preview size.
     */
    private fun saveCollagePreview(
        collage: PageCollage,
        captureCollageService: CaptureCollageService
    ): Single<String> {
        logDebugWithTag("saveCollagePreview ${collage.pageId}", TAG)
        return captureCollageService.generateThumbnail(
            collage,
            PREVIEW_WIDTH,
            (PREVIEW_WIDTH / collage.aspectRatio).toInt(),
            CaptureCollageService.Timeout.Unlimited
        ).map { bitmap ->
            multiPageFileUtil.saveThumbnailBitmap(
                collageId,
                bitmap,
                collage.pageId
            ).also {
                logDebugWithTag("capture ${it.absolutePath}", TAG)
            }.absolutePath
        }
    }

    private fun saveStructureOf(collage: PageCollage): Single<String> {
        logDebugWithTag("saveCollageStructure ${collage.pageId}", TAG)
        return Single.fromCallable {
            multiPageFileUtil.saveCollage(collageId, collage).absolutePath
        }.subscribeIoSingle()
    }

    /**
     * The result is ordered by finalPageIds. A freshly saved model wins over the previous one, and
     * ids found in neither are dropped. For example, with final [p1, p2, p3], p1 re-saved, p3 new
     * and p2 unchanged, p1 and p3 come from the new saves and p2 from pageJsonModels.
     */
    private fun combinePageSavesOf(
        overridePageJsonModelsSingle: Single<List<CollagePageJsonModel>>,
        newPageJsonModelsSingle: Single<List<CollagePageJsonModel>>,
        finalPageIds: List<String>
    ): Single<List<CollagePageJsonModel>> {
        return Single.zip(
            overridePageJsonModelsSingle, newPageJsonModelsSingle
        ) { overrideModels, newModels ->
            overrideModels + newModels
        }.map { newPageJsonModels ->
            finalPageIds.mapNotNull { pageId ->
                newPageJsonModels.firstOrNull { it.id == pageId }
                    ?: pageJsonModels.firstOrNull { it.id == pageId }
            }
        }.flatMap { collagePageJsonModels ->
            logDebugWithTag("save multiPage model: $collageId", TAG)
            // Runs with the final list before the page models are written.
            multiPageFileUtil.removeStalePages(collageId, collagePageJsonModels)
            multiPageFileUtil.savePageModels(collageId, collagePageJsonModels)
                .toSingle { collagePageJsonModels }
        }
    }

    /**
     * flatMap lets the pages finish in any order, so the list order is arbitrary until
     * combinePageSavesOf reorders it. An empty input gives an empty list. For each page, the
     * structure and the preview are saved together.
     */
    private fun savePagesOf(
        overrideStates: List<CollageEditingState>,
        captureCollageService: CaptureCollageService
    ): Single<List<CollagePageJsonModel>> {
        return Observable.fromIterable(overrideStates)
            .flatMap { editingState ->
                logDebugWithTag(
                    "save page ${editingState.collageId} , imagePath: ${editingState.imagePath}",
                    TAG
                )

                val collage = editingState.collage

                val structureSave = saveStructureOf(collage)
                val previewSave = resolvePreviewOf(
                    collage,
                    editingState.imagePath,
                    captureCollageService
                )
                Single.zip(structureSave, previewSave) { structurePath, thumbPath ->
                    structurePath to thumbPath
                }.map { (structurePath, thumbPath) ->
                    CollagePageJsonModel(
                        id = editingState.collageId,
                        structurePath = structurePath,
                        thumbnailPath = thumbPath,
                        size = collage.size.toCBSizeF()
                    )
                }.toObservable()
            }.toList()
    }

    private fun syncFromModels(collagePageJsonModels: List<CollagePageJsonModel>) {
        // concatMapSingle loads pages one at a time, so the states keep the order of the saved
        // models.
        Observable.fromIterable(collagePageJsonModels)
            .concatMapSingle { pageJsonModel ->
                multiPageFileUtil.loadPagedCollageAsync(
                    collageId,
                    pageJsonModel.id,
                    pageJsonModel.structurePath
                ).subscribeIoSingle()
                    .map {
                        it to pageJsonModel
                    }
            }.map { (pageCollage, pageJsonModel) ->
                val imagePath = pageJsonModel.thumbnailPath.ifEmpty {
                    pageCollage.getTag("template")?.value ?: ""
                }
                // Loaded pages start with empty undo and redo stacks.
                CollageEditingState.create(
                    pageCollage,
                    Stack(),
                    Stack(),
                    imagePath
                )
            }.toList()
            .subscribe { states ->
                editingStates = states
                editingStatesSubject.onNext(states)
                updateChangedPagesOf(states)
            }
            .addTo(disposables)
    }

    private fun updateChangedPagesOf(states: List<CollageEditingState>) {
        // Each page that needs a new preview goes through updateStateAt at its index. concat runs
        // them one after another, so each read of the list sees the previous page's result.
        val recaptureCompletables = states.mapIndexed { index, state ->
            if (needsRecaptureOf(state.imagePath)) {
                updateStateAt(index, state)
            } else {
                Completable.complete()
            }
        }
        Completable.concat(recaptureCompletables)
            .subscribeIoCompletable()
            .subscribe()
            .addTo(disposables)
    }

    private fun setPageJsonModels(collagePageJsonModels: List<CollagePageJsonModel>) {
        // Becomes the fallback that the next persist uses for unchanged pages.
        this.pageJsonModels = collagePageJsonModels.toMutableList()
        // Pages with a saved model take its thumbnail path as their image path. Other pages are
        // unchanged, and the result also becomes the snapshot for the next persist.
        editingStatesSubject.value!!.map { state ->
            collagePageJsonModels.firstOrNull { it.id == state.collageId }
                ?.thumbnailPath
                ?.let { state.copy(imagePath = it) }
                ?: state
        }.let {
            editingStatesSubject.onNext(it)
            editingStates = it.toMutableList()
        }
    }

    companion object {
        /**
         * Width shared by preview rendering and thumbnail capture. Height is derived from each
         * page's aspect ratio.
         */
        const val PREVIEW_WIDTH = 800
        private const val TAG = "MultiPageCollage"
    }
}
