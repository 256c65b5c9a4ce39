/*
 * Builds fast-mode template layout options for the current collage config. Templates are loaded
 * for the config's scrap count and each becomes a LayoutOption. Each option then either gets image
 * analysis directly, is dropped, or has its recipe run through a cutout processor. Options that
 * survive get thumbnails through createOptionObservable. The observed stream emits a growing list
 * in which a later emission for the same id replaces the earlier one. getCollageOptions is a
 * single-shot path that skips recipes and thumbnails, and only applies image analysis and rescales
 * each collage.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.template

import collage2.CollageIdFormatter
import app.anchor.ScrapCloner
import app.anchor.rescaleCollage
import com.garviria.renrenex.api.repo.fastmode.FastModeRepository
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.createOptionObservable
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.util.applyImageAnalysis
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.recipe.ApplyMlCutoutRecipeInstruction
import com.garviria.renrenex.model.recipe.ApplyMisaRoRecipeInstruction
import com.garviria.renrenex.model.recipe.CutoutSandwichRecipeInstruction
import com.garviria.renrenex.model.recipe.DisableEntryPoint
import com.garviria.renrenex.model.recipe.PresetFilterInstruction
import com.garviria.renrenex.model.recipe.Recipe
import com.garviria.renrenex.model.recipe.SelectPhotoForMisaRoInstruction
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ExceptionConsts.CBServerMaintenanceException
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logError
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.subscribeIoObserveIoSingle
import com.garviria.util.rxutil.subscribeIoSingle
import com.garviria.util.rxutil.accumulateReplacing
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutProcessorFactory
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import rxscope.asCoroutineScope
import java.util.UUID

/**
 * When ignoreServerMaintenance is true (the default), a maintenance error from the observed stream
 * is recorded and turned into an empty list instead of being propagated.
 */
class TemplateCollageOptionGenerator(
    private val fastModeTemplateRepository: FastModeRepository,
    private val captureTaskScheduler: CaptureTaskScheduler,
    val collectionIndex: Int,
    private val ignoreServerMaintenance: Boolean = true
) : CollageOptionSource {
    /**
     * Pairs an option id with an option that may be null. A null option keeps the id's slot in the
     * accumulated list so it can be replaced later, and it is filtered out before the list is
     * emitted.
     */
    private class OptionalCollageOptionWithId(val id: String, val collageOption: LayoutOption?) {
        companion object {
            fun just(collageOption: LayoutOption) =
                OptionalCollageOptionWithId(collageOption.id, collageOption)

            /**
             * Used as the placeholder while a recipe is processing, and as the final value when a
             * template is dropped or its processing fails.
             */
            fun fromId(id: String) = OptionalCollageOptionWithId(id, null)
        }

        /**
         * Both id and option take part, so a placeholder and the finished option with the same id
         * are not equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OptionalCollageOptionWithId) return false

            if (id != other.id) return false
            if (collageOption != other.collageOption) return false

            return true
        }

        /**
         * Follows the same fields as equals; a null option contributes 0 to the hash.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + (collageOption?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "OptionalCollageOptionWithId(id=$id, collageOption=$collageOption)"
        }
    }

    /**
     * Both lookups are lazy, so ServiceLocator is only queried the first time a template recipe
     * actually has to be processed.
     */
    private val processingRepository by lazy { ServiceLocator.get(CutoutProcessorFactory::class.java) }
    private val elroDor by lazy { ServiceLocator.get(ImageFileHelper::class.java) }

    /**
     * A TemplateLayoutType with an empty title, shared by every read of optionLocalizer.
     */
    private val placeholderId = LayoutType.TemplateLayoutType("")

    override val optionLocalizer: LayoutType.TemplateLayoutType get() = placeholderId

    /**
     * Returns true if the recipe has a dynamic instruction while the config has no image scraps to apply it to.
     */
    private fun hasDynamicRecipeItem(config: CollageConfig, recipe: Recipe): Boolean {
        // Lazy, so the image-scrap filter runs at most once and only when one of the listed
        // instruction kinds is found. Example: a PresetFilterInstruction with only text scraps
        // gives true, but with one image scrap gives false.
        val hasNoImageScraps by lazy { config.scraps.filterIsInstance<ImageScrapModel>().isEmpty() }
        return recipe.instructions.any {
            when (it) {
                is CutoutSandwichRecipeInstruction,
                is ApplyMlCutoutRecipeInstruction,
                is ApplyMisaRoRecipeInstruction,
                is SelectPhotoForMisaRoInstruction,
                is PresetFilterInstruction,
                -> hasNoImageScraps
                else -> false
            }
        }
    }

    /**
     * Every option gets a fresh random UUID, so ids are unique per load. Deduplication therefore
     * only merges the placeholder and final emissions of the same option. A missing recipe gives
     * an empty category, and a missing title gives the fallback name.
     */
    private fun toCollageOption(collageWidthThumbnail: List<Pair<Collage, String>>): List<LayoutOption> {
        return collageWidthThumbnail.map { (collage, imageUrl) ->
            val category = collage.toRecipe()?.name ?: ""
            LayoutOption(
                id = UUID.randomUUID().toString(),
                layoutAlgorithm = LayoutType.TemplateLayoutType(collage.title ?: "Empty template Id"),
                type = LayoutPreset.Template,
                numberOfPhoto = collage.grid.slotCount,
                collage = collage,
                thumbUrl = imageUrl,
                collectionIndex = collectionIndex,
                templateRecipeName = category
            )
        }
    }

    private fun createDynamicRecipeProcessingOption(
        generationContext: ColorPaletteSource,
        recipe: Recipe,
        collageOption: LayoutOption,
        lifecycle: Completable
    ): Observable<OptionalCollageOptionWithId> {
        // The single is made into an observable that first emits a placeholder for the option's
        // id. Its result replaces that placeholder, and any error is logged, recorded and turned
        // into another placeholder. As a result, one failing template never ends the outer stream.
        return rxSingle {
            val collageId = CollageIdFormatter.formatCollageId(
                generationContext.collageConfig.originalCollageProjectId
            )
            // The processor is scoped to the lifecycle on the IO dispatcher and works in the image
            // folder derived from the original project's collage id.
            val processor = processingRepository.create(
                CutoutProcessor.Config(
                    DisableEntryPoint.EditorFastMode,
                    elroDor.getFolder(collageId).absolutePath,
                    collageId,
                    AppEnvironment.TimeoutDurations.shortDelay,
                    AppEnvironment.TimeoutDurations.longDelay,
                    false
                ),
                lifecycle.asCoroutineScope(Dispatchers.IO),
                null,
                TAG,
                null
            )

            // Every scrap of the config is removed from the processor before the template's recipe
            // is processed.
            generationContext.collageConfig.scraps.forEach { scrap ->
                processor.removeScrap(scrap)
            }

            // If processing yields a collage command, it is applied to the option's collage in
            // place. Whether a command exists decides if the option is kept.
            val hasCollageCommand = processor.process(collageOption.collage, recipe)
                .collageCommand?.also { collageCommand ->
                    collageCommand.doo(collageOption.collage)
                } != null

            if (hasCollageCommand) {
                OptionalCollageOptionWithId.just(collageOption)
            } else {
                OptionalCollageOptionWithId.fromId(collageOption.id)
            }
        }
            .subscribeIoSingle()
            .toObservable()
            .startWith(OptionalCollageOptionWithId.fromId(collageOption.id))
            .doOnError {
                logError("fail processing recipe for template: ${collageOption.collage.title}")
                recordException(it)
            }
            .onErrorResumeNext(
                Observable.just(OptionalCollageOptionWithId.fromId(collageOption.id))
            )
    }

    override fun observeCollageOptions(generationContext: ColorPaletteSource, lifecycle: Completable): Observable<List<LayoutOption>> {
        val config = generationContext.collageConfig

        // Templates are fetched for the current scrap count, then flattened so each option is
        // processed on its own. flatMap lets slow recipe processing interleave with the other
        // options.
        return fastModeTemplateRepository.loadTemplates(config.scraps.size)
            .map(::toCollageOption)
            .toObservable()
            .flatMapIterable { it }
            .flatMap { collageOption ->
                val recipe = collageOption.collage.toRecipe()
                // With no recipe or no instructions, image analysis runs at once, using each
                // config scrap passed through ScrapCloner.cloneScrap and an empty map.
                if (recipe == null || recipe.instructions.isEmpty()) {
                    collageOption.collage.applyImageAnalysis(
                        config.scraps.map { ScrapCloner.cloneScrap(it) },
                        emptyMap()
                    )
                    Observable.just(OptionalCollageOptionWithId.just(collageOption))
                } else {
                    // Recipes that need image scraps when the config has none are dropped by
                    // emitting an id with no option.
                    if (hasDynamicRecipeItem(generationContext.collageConfig, recipe)) {
                        Observable.just(OptionalCollageOptionWithId.fromId(collageOption.id))
                    } else {
                        createDynamicRecipeProcessingOption(generationContext, recipe, collageOption, lifecycle)
                    }
                }
            }
            .flatMap { optionCollageOption ->
                optionCollageOption.collageOption?.let { collageOption ->
                    if (config.scraps.isEmpty()) {
                        // Only wrappers that carry an option reach this branch; null-option
                        // wrappers pass through unchanged. With no scraps, no thumbnail is
                        // captured.
                        Observable.just(OptionalCollageOptionWithId.just(collageOption))
                    } else {
                        // Each emission from thumbnail capture is rewrapped under the option's own
                        // id, so it replaces the earlier entry for that id.
                        createOptionObservable(captureTaskScheduler, collageOption, collectionIndex, config.isGeneratingThumbnail)
                            .map(OptionalCollageOptionWithId.Companion::just)
                    }
                } ?: Observable.just(optionCollageOption)
            }
            // Deduplicate the options by id
            .accumulateReplacing { a, b -> a.id == b.id }
            .map { it.mapNotNull { it.collageOption } }
            .onErrorResumeNext { throwable: Throwable ->
                if (throwable is CBServerMaintenanceException && !ignoreServerMaintenance) {
                    // A maintenance error is propagated only when ignoreServerMaintenance is
                    // false.
                    logError("cannot fetch templates", throwable = throwable)
                    Observable.error(throwable)
                } else {
                    recordException(throwable)
                    // Any other error, or a maintenance error while ignoring it, is recorded. It
                    // then ends the stream with one empty list instead of an error.
                    Observable.just(emptyList())
                }
            }
    }

    /**
     * One-shot variant that ignores thumbnails and recipes and has no error fallback, so
     * repository errors reach the caller.
     */
    override fun getCollageOptions(generationContext: ColorPaletteSource, lifecycle: Completable): Single<List<LayoutOption>> {
        val config = generationContext.collageConfig
        return fastModeTemplateRepository.loadTemplates(config.scraps.size)
            .subscribeIoObserveIoSingle()
            .map { collagesWithThumbnail ->
                collagesWithThumbnail.map { (collage, _) ->
                    collage.apply {
                        // apply runs image analysis on the collage in place and passes the same
                        // collage on.
                        applyImageAnalysis(
                            config.scraps.map { ScrapCloner.cloneScrap(it) },
                            emptyMap()
                        )
                    }
                }
            }
            .map { collages ->
                collages.map { collage ->
                    rescaleCollage(collage)
                    // Unlike toCollageOption, numberOfPhoto here is the config's scrap count
                    // rather than the grid's slot count. The collage is rescaled before the option
                    // is built.
                    LayoutOption.createNew(
                        layoutAlgorithm = LayoutType.TemplateLayoutType(collage.title ?: "Empty template Id"),
                        type = LayoutPreset.Template,
                        numberOfPhoto = config.scraps.size,
                        collage = collage,
                        collectionIndex = collectionIndex
                    )
                }
            }
    }

    companion object {
        /**
         * Passed to the cutout processor when it is created.
         */
        private val TAG = checkTag("TemplateGenerator")
    }
}
