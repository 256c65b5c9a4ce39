/*
 * RecipeProcessor turns a starting collage into an applied collage plus one combined ComboCommand,
 * driven either by a Recipe, by a list of placeholder instructions, or by nothing but the
 * collected photos. Callers first feed photos and removed scraps through addPhoto and removeScrap
 * into two pools: a working pool that the per-instruction processors consume, and a pending copy
 * kept for recovery. Exactly one entry method then runs, guarded by the processed flag. Each
 * instruction is sent to a freshly built type-specific processor that shares the working collage
 * and pool, and every returned command is appended to comboCommand. The last non-null situation is
 * kept, and leftover resources are then turned into scraps and added. On a timeout or error, the
 * state is rebuilt from the starting collage and the pending pool, so every collected photo is
 * still placed.
 */
package com.garviria.renrenex.recipe.processor

import androidx.core.net.toUri
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutResult
import collage.cutout.CutoutSituation
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.menu.createScrapsFromPhotos
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.util.ImageInfoFactory
import com.garviria.renrenex.editor.util.buildAddScrapsCommand
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.imageanalyzer.ImageResourceLoader
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.ApplyBorderSpecPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.ApplyMisaRoPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.CutoutSandwichPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.GenericPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.MLCutoutPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.placeholder.ReplaceSinglePhotoPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.SlideshowPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.MisaRoPlaceholderInstruction
import com.garviria.renrenex.model.recipe.ApplyBorderSpecRecipeInstruction
import com.garviria.renrenex.model.recipe.ApplyMlCutoutRecipeInstruction
import com.garviria.renrenex.model.recipe.ApplyMisaRoRecipeInstruction
import com.garviria.renrenex.model.recipe.CutoutSandwichRecipeInstruction
import com.garviria.renrenex.model.recipe.PresetFilterInstruction
import com.garviria.renrenex.model.recipe.Recipe
import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.model.recipe.ReplacePlaceholdersInstruction
import com.garviria.renrenex.model.recipe.SelectPhotoForMisaRoInstruction
import com.garviria.renrenex.model.recipe.SelectPhotosInstruction
import com.garviria.renrenex.model.recipe.SlideshowRecipeInstruction
import com.garviria.renrenex.model.recipe.UnknownRecipeInstruction
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.recipe.process.InstructionProcessor
import com.garviria.renrenex.recipe.process.ProcessorResource
import com.garviria.renrenex.recipe.process.ProcessorResources
import com.garviria.renrenex.recipe.process.UnusedResourceFilter
import com.garviria.util.ServiceLocator
import com.garviria.util.coroutine.TimeoutException
import com.garviria.util.coroutine.TimerHandle
import com.garviria.util.coroutine.withTimeout
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.garviria.util.debug.logWarning
import app.scrap2.CollagePhotoScrapFactory
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * A single-use CutoutProcessor: once any entry method has run, later calls return the cached
 * result or throw. When pickPhotos is null, picker-driven instructions add no photos. When
 * longProcessingListener is null, the long-processing notices are dropped.
 */
@Suppress("TooManyFunctions")
class RecipeProcessor(private val config: CutoutProcessor.Config,
                      private val coroutineScope: CoroutineScope,
                      private val pickPhotos: (suspend (config: PhotoPickerConfig) -> List<ImageInfo>)? = null,
                      logTag: String? = null,
                      private val imageFileHelper: ImageFileHelper,
                      private val longProcessingListener: CutoutProcessor.SourceUriListener? = null) : CutoutProcessor {

    companion object {
        private val TAG = checkTag("RecipeProcessor")
    }

    /**
     * A caller-supplied tag wins; otherwise the class TAG is used for every log line, including
     * those of the sub-processors it creates.
     */
    private val logTag = logTag ?: TAG

    /**
     * Resolved from ServiceLocator on first use, so the lookup only happens if detection results
     * or photo scraps are actually needed.
     */
    private val imageAnalyzer: ImageResourceLoader by lazy {
        ServiceLocator.get(ImageResourceLoader::class.java)
    }

    private val analytics: AnalyticsEvents by lazy {
        ServiceLocator.get(AnalyticsEvents::class.java)
    }

    /**
     * Only used by addRemainingResources to build scraps for resources that carry a URL but no
     * scrap.
     */
    private val resourceSource: CollagePhotoScrapFactory by lazy {
        CollagePhotoScrapFactory(imageAnalyzer)
    }

    /**
     * With a backup path configured, loads prefer the backup copy through
     * LoadStrategy.BackupFirst; otherwise the plain loader bound to coroutineScope is used.
     */
    private val elroDor: ResourcerManager by lazy {
        val baseElroDor = ElroDor.forCoroutineScope(coroutineScope)

        config.imageBackupRelativePath?.let {
            baseElroDor
                .withBackupPath(it)
                .withStrategies(loadStrategy = LoadStrategy.BackupFirst)
        } ?: baseElroDor
    }

    /**
     * Working pool handed to every sub-processor; notifyLongProcessingStarts reads it without
     * removing, and addRemainingResources drains it with takeAllSorted.
     */
    private val resources: ProcessorResources = ProcessorResources.fromList()
    /**
     * Receives a copy of every added resource and is only read back in
     * onTimeoutOrErrorOnlyAddRemainingPhotos, so photos consumed by a failed run can be restored.
     */
    private var pendingResources: ProcessorResources = ProcessorResources.fromList()
    /**
     * Assigned a copy of the starting collage at the start of each entry method; reading it before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var collage: Collage
    /**
     * A var because a failed run replaces it with an empty command before the remaining photos are
     * re-added.
     */
    private var comboCommand = ComboCommand()

    /**
     * Later instructions overwrite earlier ones, so only the final non-null situation reaches the
     * result.
     */
    private var lastResult: CutoutSituation? = null

    /**
     * The resource keeps the scrap itself, so addRemainingResources can re-add it unchanged
     * instead of rebuilding it from a URL.
     */
    override fun removeScrap(scrap: BaseScrapModel) {
        addResource(ProcessorResource.fromScrap(scrap))
    }

    /**
     * A photo with an empty originalImageUrl is logged and dropped, so it never reaches either
     * pool.
     */
    override fun addPhoto(photo: ImageInfo) {
        photo.originalImageUrl.let {
            if (it.isEmpty()) {
                logDebug(logTag, "tried to add a photo with empty source url, type is ${photo.javaClass.name}")
                return
            }
        }
        addResource(ProcessorResource.fromUrl(photo.originalImageUrl))
    }

    /**
     * Both pools are filled together, which keeps pendingResources a full record of everything
     * handed in.
     */
    private fun addResource(resource: ProcessorResource) {
        resources.addResource(resource)
        pendingResources.addResource(ProcessorResource.fromResource(resource))
    }

    /**
     * The placeholder entry point: it fills targetScrapId using the given instructions, with an
     * optional time limit.
     */
    override suspend fun replacePlaceholders(
        startingCollage: Collage,
        targetScrapId: String,
        instructions: List<PlaceholderInstruction>,
        timeout: Duration?
    ): CutoutResult {
        // A repeat call gets the state left by the first run rather than processing again.
        if (processed) {
            logWarning(logTag, msg = "this should not happen, process() should only be called once")
            return CutoutResult(appliedCollage = collage, collageCommand = comboCommand, situation = lastResult)
        }

        // Work happens on a copy; startingCollage itself is kept so a failure can start over from
        // it.
        collage = startingCollage.copy()
        processed = true
        // Without a timeout there is no TimerHandle, so pickers and processing run with no time
        // limit.
        if (timeout == null) {
             return internalPlaceholderProcess(targetScrapId, instructions, null)
        } else {
            return try {
                withTimeout(timeout) {
                    internalPlaceholderProcess(targetScrapId, instructions, this)
                }
            } catch (e: Throwable) {
                // Catching Throwable also catches the cancellation raised by withTimeout;
                // onProcessingFailure decides whether to rethrow it.
                onProcessingFailure(e, startingCollage)
            }
        }
    }

    /**
     * The recipe entry point, with the same run-once guard and timeout handling as
     * replacePlaceholders.
     */
    override suspend fun process(
        startingCollage: Collage,
        recipe: Recipe,
        timeout: Duration?
    ): CutoutResult {
        if (processed) {
            logWarning(logTag, msg = "this should not happen, process() should only be called once")
            return CutoutResult(appliedCollage = collage, collageCommand = comboCommand, situation = lastResult)
        }
        collage = startingCollage.copy()
        processed = true

        // Don't process if the entry point is disabled
        if (recipe.disableInstructionsEntries?.contains(config.entry) == true) {
            // Even with the entry disabled, collected photos are still placed, and the situation
            // is reported as null.
            logDebug(logTag, "recipe processing entry is disabled: ${config.entry.name}")
            addRemainingResources()
            return CutoutResult(appliedCollage = collage, collageCommand = comboCommand, situation = null)
        }

        return if (timeout == null) {
            internalRecipeProcess(recipe, null)
        } else {
            try {
                withTimeout(timeout) {
                    internalRecipeProcess(recipe, this)
                }
            } catch (e: Throwable) {
                onProcessingFailure(e, startingCollage)
            }
        }
    }

    /**
     * Only a cancellation caused by TimeoutException, with throwOnTimeout set, escapes. Any other
     * error is logged, and every case that does not rethrow ends in the rebuilt result.
     */
    private suspend fun onProcessingFailure(
        e: Throwable,
        startingCollage: Collage
    ): CutoutResult {
        when (e) {
            is CancellationException -> {
                if (e.cause is TimeoutException) {
                    if (config.throwOnTimeout) throw e
                    logWarning(logTag, msg = "timeout")
                }
            }

            else -> {
                logError(logTag, msg = "error processing Recipe", e)
            }
        }

        return onTimeoutOrErrorOnlyAddRemainingPhotos(startingCollage)
    }

    /**
     * Checked by all three entry methods and set before any work starts.
     */
    private var processed = false

    private suspend fun internalPlaceholderProcess(
        targetScrapId: String,
        instructions: List<PlaceholderInstruction>,
        timerHandle: TimerHandle?
    ): CutoutResult {
        // if there is any unknown instruction, then return immediately
        if (instructions.any { it is GenericPlaceholderInstruction }) {
            // A single unknown instruction rejects the whole list: no command is returned and the
            // remaining resources are not added.
            logWarning(logTag, msg = "unknown placeholder instruction found, this should not happen at all")
            return CutoutResult(appliedCollage = collage, collageCommand = null, situation = CutoutSituation.UnknownInstruction)
        }

        // if there is no placeholder instruction that needs to know layout, add ReplaceSinglePhotoPlaceholderInstruction
        val instructionsAddSinglePhoto = if (instructions.none { it.isLayoutDependent }) {
            listOf(ReplaceSinglePhotoPlaceholderInstruction()) + instructions
        } else {
            instructions
        }

        if (instructionsAddSinglePhoto.any { it.isInteractive }) {
            // The listener is told once, before the loop, whenever any instruction needs user
            // interaction.
            notifyLongProcessingStarts()
        }

        // Instructions run in order on the shared collage and pool, so resources consumed by an
        // earlier one are no longer available to later ones.
        instructionsAddSinglePhoto.forEach {
            val result = processPlaceholderInstruction(
                targetScrapId = targetScrapId,
                instruction = it,
            )
            result.collageCommand?.let { combo ->
                comboCommand.addCommand(combo)
            }
            result.situation?.let { situation ->
                lastResult = situation
            }
        }

        addRemainingResources()

        processed = true
        return CutoutResult(
            appliedCollage = collage,
            collageCommand = comboCommand,
            situation = lastResult
        )
    }

    /**
     * A new processor is built per instruction. MisaRoPlaceholderInstruction and
     * ApplyMisaRoPlaceholderInstruction both map to MisaRoProcessor.
     */
    private suspend fun processPlaceholderInstruction(
        targetScrapId: String,
        instruction: PlaceholderInstruction,
    ): CutoutResult {
        val processor = when (instruction) {
            is CutoutSandwichPlaceholderInstruction -> CutoutSandwichProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor
            )

            is MLCutoutPlaceholderInstruction -> ApplyMlCutoutProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor,
                analytics
            )

            is SlideshowPlaceholderInstruction -> SlideshowProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor
            )

            is MisaRoPlaceholderInstruction -> MisaRoProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor
            )

            is ApplyBorderSpecPlaceholderInstruction -> ApplyBorderSpecProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor
            )

            is ReplaceSinglePhotoPlaceholderInstruction -> ReplaceSinglePhotoProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor
            )

            is ApplyMisaRoPlaceholderInstruction -> MisaRoProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor
            )

            is GenericPlaceholderInstruction -> error("this won't happen since it's already filtered")
            else -> error("unknown type of replace placeholder instruction")
        }
        // The processor receives the shared collage and working pool, and its result is merged by
        // the caller.
        return processor.processPlaceholder(
            collage = collage,
            targetScrapId = targetScrapId,
            instruction = instruction,
            resources = resources
        )
    }

    private suspend fun internalRecipeProcess(recipe: Recipe, timerHandle: TimerHandle?): CutoutResult {
        // Computed once for the whole recipe: if any instruction is interactive, the listener is
        // notified before every instruction, not just the interactive ones.
        val needLoadingScreen = recipe.instructions.any { it.isInteractive }

        // Each result's command is appended in recipe order, and a non-null situation replaces
        // lastResult.
        recipe.instructions.forEach {
            val result = processRecipeInstruction(
                recipeName = recipe.name,
                instruction = it,
                needLoadingScreen = needLoadingScreen,
                timerHandle = timerHandle,
            )
            result.collageCommand?.let { combo -> comboCommand.addCommand(combo) }
            result.situation?.let { situation -> lastResult = situation }
        }

        // Whatever the instructions left unused is placed last, so photos picked during the recipe
        // are never lost.
        addRemainingResources()

        return CutoutResult(
            appliedCollage = collage,
            collageCommand = comboCommand,
            situation = lastResult
        )
    }

    private suspend fun processRecipeInstruction(
        recipeName: String,
        instruction: RecipeInstruction,
        needLoadingScreen: Boolean,
        timerHandle: TimerHandle?
    ): CutoutResult {
        if (needLoadingScreen) {
            notifyLongProcessingStarts()
        }
        // Five instruction types open the photo picker before processing, so the picked photos are
        // already in the pool when processInstruction runs.
        val processor = when (instruction) {
            is CutoutSandwichRecipeInstruction -> {
                val processor = CutoutSandwichProcessor(logTag, config, imageFileHelper, elroDor)
                pickPhotoForProcessor(instruction, timerHandle, needLoadingScreen, recipeName, processor)
                processor
            }

            is PresetFilterInstruction -> {
                val processor = PresetFilterProcessor(logTag, config, imageFileHelper, elroDor)
                pickPhotoForProcessor(instruction, timerHandle, needLoadingScreen, recipeName, processor)
                processor
            }

            is SlideshowRecipeInstruction -> {
                val processor = SlideshowProcessor(logTag, config, imageFileHelper, elroDor)
                pickPhotoForProcessor(instruction, timerHandle, needLoadingScreen, recipeName, processor)
                processor
            }

            is SelectPhotoForMisaRoInstruction -> {
                val processor = MisaRoProcessor(logTag, config, imageFileHelper, elroDor)
                pickPhotoForProcessor(instruction, timerHandle, needLoadingScreen, recipeName, processor)
                processor
            }

            is ApplyBorderSpecRecipeInstruction -> ApplyBorderSpecProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor
            )

            is ApplyMlCutoutRecipeInstruction -> ApplyMlCutoutProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor,
                analytics,
                recipeName
            )

            is ReplacePlaceholdersInstruction -> ReplacePlaceholdersProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor
            )

            is ApplyMisaRoRecipeInstruction -> MisaRoProcessor(
                logTag,
                config,
                imageFileHelper,
                elroDor
            )

            is SelectPhotosInstruction -> {
                val processor = SelectPhotosRecipeProcessor(logTag, config, imageFileHelper, elroDor)
                pickPhotoForProcessor(instruction, timerHandle, needLoadingScreen, recipeName, processor)
                processor
            }

            is UnknownRecipeInstruction -> {
                // An unknown instruction yields an empty result; the remaining resources are still added afterwards
                notifyLongProcessingStarts()
                logDebug(logTag, "unknown recipe instruction: ${instruction.describe()}")
                return CutoutResult.emptyResult()
            }

            else -> error("unknown type of recipe instruction")
        }
        // Unknown types have already returned early or failed with error, so only a built
        // processor reaches this call.
        return processor.processInstruction(
            collage = collage,
            instruction = instruction,
            resources = resources
        )
    }

    /**
     * Nothing happens when the processor returns no picker config for the instruction.
     */
    private suspend fun pickPhotoForProcessor(
        instruction: RecipeInstruction,
        timerHandle: TimerHandle?,
        needLoadingScreen: Boolean,
        recipeName: String,
        processor: InstructionProcessor
    ) {
        processor.pickerConfigFor(instruction)?.let { pickPhotoConfig ->
            if (timerHandle == null && pickPhotos != null) {
                analytics.openPhotoPicker(recipeName)
                pickPhotoUsingConfig(pickPhotoConfig)
            }
            timerHandle?.pauseAndResumeFor {
                if (pickPhotos != null) {
                    analytics.openPhotoPicker(recipeName)
                    pickPhotoUsingConfig(pickPhotoConfig)
                }
            }
            // Re-notifying after picking lets the listener see a newly picked photo, because the
            // first unused resource may have changed.
            if (needLoadingScreen) {
                notifyLongProcessingStarts()
            }
        }
    }

    /**
     * Runs on the main dispatcher, which is where longProcessingListener is called.
     */
    private suspend fun notifyLongProcessingStarts() {
        withContext(Dispatchers.Main) {
            // remove = false only looks at the first unused resource, so notifying never takes a
            // photo away from processing.
            resources.pick(
                remove = false,
                priority = ProcessorResources.Priority.Default,
                limitation = UnusedResourceFilter.unusedFilter
            )?.let {
                // A resource without a scrapUrl, such as one that only holds a scrap, produces no
                // notice.
                val url = it.scrapUrl ?: return@withContext
                longProcessingListener?.onSourceUriReady(url)
            }
        }
    }

    /**
     * For example, if three photos were added and a cutout consumed one before timing out, the
     * pool is refilled from pendingResources and all three are re-added to a fresh copy of the
     * starting collage.
     */
    private suspend fun onTimeoutOrErrorOnlyAddRemainingPhotos(
        startingCollage: Collage,
    ): CutoutResult {
        comboCommand = ComboCommand()
        collage = startingCollage.copy()
        resources.clear()
        resources.addAllResources(pendingResources)
        addRemainingResources()
        return CutoutResult(
            appliedCollage = collage,
            collageCommand = comboCommand,
            situation = CutoutSituation.TimeoutOrError
        )
    }

    /**
     * Picked photos go through addPhoto, so empty URLs are dropped and both pools receive them.
     */
    private suspend fun pickPhotoUsingConfig(
        photoPickerConfig: PhotoPickerConfig
    ) {
        val pick = pickPhotos ?: return
        val photos = pick(photoPickerConfig)
        photos.forEach { photo ->
            addPhoto(photo)
        }
    }

    /**
     * The third entry point skips all instructions and only places the collected resources. Unlike
     * the other two, it throws on a second call instead of returning a cached result.
     */
    suspend fun processByOnlyAddingResourcesToCollage(startingCollage: Collage): ComboCommand {
        if (processed) {
            throw IllegalStateException("this processor already processed using other method")
        } else {
            processed = true
        }
        this.collage = startingCollage.copy()
        addRemainingResources()
        return comboCommand
    }

    /**
     * Runs on the default dispatcher. It does nothing unless config.addAllRemainingResources is
     * set and the pool still holds resources.
     */
    private suspend fun addRemainingResources() {
        withContext(Dispatchers.Default) {
            // Resources are drained in takeAllSorted order; a removed scrap is reused, and a
            // URL-only resource gets a scrap built through resourceSource.
            if (config.addAllRemainingResources && !resources.isEmpty()) {
                // Resources without a scrap get one built from their URL
                val remainingScraps = resources.takeAllSorted().mapNotNull { resource ->
                    resource.scrap ?: resource.scrapUrl?.let { scrapUrl ->
                        createScrapsFromPhotos(
                            photos = listOf(ImageInfoFactory.fromUri(scrapUrl.toUri())),
                            factory = resourceSource,
                            collage = collage,
                            touchPoint = null
                        ).first()
                    }
                }
                // Only cached detection results are used, keyed by scrap id. The URL comes from
                // reservedRawImage when present, otherwise from image, and scraps with no URL or a
                // non-Ready result are left out of the map.
                val urlToDetectionResult = remainingScraps.filterIsInstance<ImageScrapModel>().mapNotNull {
                    val url = (it.reservedRawImage ?: it.image).url ?: return@mapNotNull null
                    when (val result = imageAnalyzer.getCachedDetectionResult(url)) {
                        is RoiResult.Ready -> {
                            it.id to result.metadata
                        }

                        else -> {
                            null
                        }
                    }
                }.toMap()
                // The command is appended to comboCommand before doo applies it, so the returned
                // command describes exactly the changes made to collage.
                val command = collage.buildAddScrapsCommand(remainingScraps, urlToDetectionResult)
                comboCommand.addCommand(command)
                command.doo(collage)
            }
        }
    }
}
