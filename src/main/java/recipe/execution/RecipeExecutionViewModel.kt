/*
 * Runs a recipe against the first page of a struct JSON file on disk and reports progress and
 * errors through LiveData. startProcessing launches processRecipe, which loads the page as a
 * FittedCollage, lets a RecipeProcessor change it, writes it back, and then posts the reported
 * situation's message id into progress. When the processor reports a user photo source, the URI is
 * emitted and a delay timer starts, so combinedProgress holds back progress until that delay ends.
 * cancelCurrentProcessing cancels the job and, if photos were already picked, waits for the job to
 * end and then adds only those photos to the page.
 */
package recipe.execution

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutSituation
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.model.recipe.DisableEntryPoint
import com.garviria.renrenex.model.recipe.Recipe
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.recipe.processor.RecipeProcessor
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.garviria.util.json.JsonNode
import com.garviria.util.json.JsonWrapper
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeUntil
import com.google.gson.Gson
import com.google.gson.JsonParser
import util.launchInViewModel
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.concurrent.TimeUnit

class RecipeExecutionViewModel(
    private val structPath: String,
    private val gson: Gson,
    private val collageJsonTranslator: ICollageJsonTranslator,
    private val fileUtil: FileStore,
    private val imageFileHelper: ImageFileHelper,
) : ViewModel() {
    /**
     * Passed to subscribeUntil with every delay timer and completed in onCleared, which ties the
     * timers to this ViewModel's lifetime.
     */
    private val completionSignal = CompletableSubject.create()

    /**
     * As a PublishSubject it gives each subscriber only the URIs sent after it subscribed.
     */
    val userPhotoSourceUris = PublishSubject.create<String>()
    /**
     * Once set to true it stays true for the life of this ViewModel, so every later delay timer
     * gates combinedProgress.
     */
    private var hasUserPhotoSource = false

    /**
     * Kept so cancelCurrentProcessing can cancel the run and wait for it to finish.
     */
    private var processingJob: Job? = null
    /**
     * [progress] reports the outcome of the recipe execution.
     * An empty value means no situation is pending.
     */
    private val progress = MutableLiveData<Opt<Int>>()

    /**
     * [processingState] becomes true once a user photo source has arrived and
     * [AppEnvironment.TimeoutDurations.promptDelay] has passed.
     */
    private val processingState = MutableLiveData(false)

    /**
     * Incremented for each new delay timer; only the latest timer may set [processingState].
     */
    @Volatile
    private var progressDelayToken = 0

    /**
     * The [combinedProgress] is the combination of [progress] and [processingState].
     * While there are user photo sources and [processingState] is not true, it emits null.
     * Otherwise it emits the progress.
     */
    val combinedProgress = progress.combineLatest(processingState) { progress, isProcessing ->
        if (isProcessing != true && hasUserPhotoSource) {
            // A user photo is in play but the delay has not yet passed, so no progress is shown.
            null
        } else {
            progress
        }
    }

    /**
     * Each call resets the flag and takes a new token. For example, two calls give tokens 1 and 2;
     * when timer 1 fires, 1 differs from 2 and it returns early, so only timer 2 can post true.
     */
    private fun showProgressAfterDelay() {
        processingState.value = false
        val token = ++progressDelayToken
        Completable.timer(AppEnvironment.TimeoutDurations.promptDelay.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .subscribeUntil(completionSignal) {
                if (token != progressDelayToken || processingState.value == true) return@subscribeUntil
                processingState.postValue(true)
            }
    }

    /**
     * Receives every failure from startProcessing except coroutine cancellation.
     */
    private val errorSubject = MutableLiveData<Throwable>()
    val errors: LiveData<Throwable> = errorSubject

    /**
     * Photos picked by the user while the recipe is processed.
     */
    private val selectedPhotos = mutableListOf<ImageInfo>()

    private fun createRecipeProcessor(
        pickPhotos: suspend (PhotoPickerConfig) -> List<ImageInfo>,
    ): RecipeProcessor {
        // The main cutout uses the short timeout and the fallback cutout uses the long one;
        // resources are saved under the private root directory.
        val config = CutoutProcessor.Config(
            entry = DisableEntryPoint.OutSideOfEditor,
            absoluteResourceSavingPath = fileUtil.getScopeDirectory(StorageScope.PrivateRoot).absolutePath,
            imageBackupRelativePath = null,
            mainCutoutTimeout = AppEnvironment.TimeoutDurations.shortDelay,
            fallbackCutoutTimeout = AppEnvironment.TimeoutDurations.longDelay,
        )

        // Records every batch the picker returns in selectedPhotos, so the photos can be added
        // again after a cancel.
        val pickPhotosWithSession: (suspend (PhotoPickerConfig) -> List<ImageInfo>) = { config ->
            pickPhotos(config)
                .also { selectedPhotos.addAll(it) }
        }
        // Sends the processor's source URI callback to onUserPhotoSelected.
        val sourceUriListener = object : CutoutProcessor.SourceUriListener {
            override fun onSourceUriReady(sourceUri: String) {
                onUserPhotoSelected(sourceUri)
            }
        }
        return RecipeProcessor(
            config = config,
            coroutineScope = viewModelScope,
            pickPhotos = pickPhotosWithSession,
            logTag = TAG,
            imageFileHelper = imageFileHelper,
            longProcessingListener = sourceUriListener,
        )
    }

    /**
     * The flag is set before showProgressAfterDelay resets processingState, so combinedProgress
     * reevaluates with the photo already counted and emits null.
     */
    private fun onUserPhotoSelected(userPhotoSourceUri: String) {
        hasUserPhotoSource = true
        userPhotoSourceUris.onNext(userPhotoSourceUri)
        showProgressAfterDelay()
    }

    private suspend fun processRecipe(
        recipe: Recipe,
        pickPhotos: suspend (PhotoPickerConfig) -> List<ImageInfo>,
    ) {
        // Set inside the alter lambda and read only after the file has been written back.
        var cutoutSituation: CutoutSituation? = null
        alterFirstPageFromTemplate(structPath) { fittedCollage ->
            createRecipeProcessor(pickPhotos)
                .process(fittedCollage, recipe, AppEnvironment.TimeoutDurations.sessionTimeout)
                .also { processorResult ->
                    processorResult.collageCommand?.doo(fittedCollage)
                    cutoutSituation = processorResult.situation
                }
        }

        // Posts the situation's message id, or null when the processor reported no situation.
        progress.postValue(Opt(cutoutSituation?.msgResId))
    }

    /**
     * Called after the recipe execution is canceled;
     * it adds the selected photos to the first page in the struct file.
     */
    private suspend fun continueWithSelectedPhotos() {
        // The picker returns an empty list here, so no new picking happens; only photos collected
        // during the cancelled run are added, and the page is written back again.
        alterFirstPageFromTemplate(structPath) { fittedCollage ->
            createRecipeProcessor(pickPhotos = { emptyList() })
                .apply {
                    // selectedPhotos is not cleared, so a second cancel adds the same photos
                    // again.
                    selectedPhotos.forEach { photo ->
                        addPhoto(photo)
                    }
                }
                .processByOnlyAddingResourcesToCollage(fittedCollage)
                .doo(fittedCollage)
        }

        // no more pending or missing situation
        progress.postValue(Opt.empty())
    }

    /**
     * Alter the first page of the collage using the [alterAction].
     * It will parse the file as collage, apply the [alterAction] on the [FittedCollage]
     * And then write the updated [FittedCollage] back to the file.
     *
     * @return the [FittedCollage] after the [alterAction] is applied.
     */
    private suspend fun alterFirstPageFromTemplate(
        filePathForStruct: String,
        alterAction: suspend (FittedCollage) -> Unit,
    ) = withContext(Dispatchers.IO) {
        // The page's struct is a JSON string nested inside the template JSON, so it is parsed
        // twice: first the file, then pages[0].struct.
        val sourceFile = File(filePathForStruct)
        val templateString = FileReader(sourceFile).use { it.readText() }
        val templateElement = JsonParser().parse(templateString)
        val struct = JsonNode(templateElement)
            .getMember("pages")
            .getElementAt(0)
            .getMember("struct")
            .getAsString()
        val fittedCollage = gson.fromJson(struct, FittedCollage::class.java)

        // The action changes fittedCollage in place; nothing it returns is used.
        alterAction(fittedCollage)

        // The collage is turned back into V6 JSON, and only its collage.json member becomes the
        // new struct string.
        val data = collageJsonTranslator.toJsonString(fittedCollage, CollageRoot.VersionEnum.V6)
        val parsedCollageElement = JsonParser().parse(data)
        val collageJNode = JsonWrapper(parsedCollageElement).getMember("collage").getMember("json")
        val resultJson = gson.toJson(collageJNode.element)
        val template = JsonNode(templateElement)
        // The JsonNode wraps the same templateElement, so setValue changes the tree that is
        // serialized on the next line.
        template.getMember("pages").getElementAt(0).setValue("struct", resultJson)
        val jsonString = gson.toJson(templateElement)

        // FileWriter truncates the file, so the whole template is rewritten, not just the first
        // page.
        FileWriter(sourceFile).use { fileWriter ->
            fileWriter.write(jsonString)
        }
        logDebug(TAG, "first page is written back to the file")
        // The final expression is what withContext returns to the caller.
        fittedCollage
    }

    fun startProcessing(
        recipe: Recipe,
        pickPhotos: suspend (PhotoPickerConfig) -> List<ImageInfo>,
    ) {
        // Replaces any earlier job reference without cancelling that job.
        processingJob = launchInViewModel {
            try {
                processRecipe(recipe, pickPhotos)
            } catch (e: Exception) {
                // Cancellation is rethrown so it ends the coroutine instead of showing up in
                // errors.
                if (e is CancellationException) throw e
                errorSubject.postValue(e)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        completionSignal.onComplete()
    }

    /**
     * Cancel the current recipe execution.
     */
    fun cancelCurrentProcessing() {
        // The job is copied before the field is cleared so the launched coroutine can still join
        // it.
        val runningJob = processingJob
        runningJob?.cancel()
        processingJob = null
        if (selectedPhotos.isNotEmpty()) {
            viewModelScope.launch {
                // Waits for the cancelled run to finish so the two runs don't read and write the
                // struct file at the same time.
                runningJob?.join()
                continueWithSelectedPhotos()
            }
        } else {
            // Nothing was picked, so the page is left as it is and progress is cleared.
            progress.postValue(Opt.empty())
        }
    }

    companion object {
        /**
         * Used as the log tag and passed to each RecipeProcessor.
         */
        private val TAG = checkTag("RecipeExecution")
    }
}
