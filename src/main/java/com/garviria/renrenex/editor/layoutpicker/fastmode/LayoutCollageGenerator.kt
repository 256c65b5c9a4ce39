/*
 * Picks and builds the collage-option generators for one set of scraps. createCollageGenerator
 * sorts the scraps into a LayoutCategory by their count and type. It copies that category's list
 * of factories from generatorsByCategory, may put a snapshot factory first and a path-layout
 * factory last, and calls each factory with its position in the list as its collection index. It
 * wraps the built generators in a LayoutOptionSorter that sorts their output. Services come from
 * ServiceLocator when the class is built, except the experiment, which is fetched the first time
 * it is read.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

import com.garviria.renrenex.api.repo.fastmode.FastModeRepository
import com.garviria.renrenex.content.store.repository.ImageSearchRepository
import com.garviria.renrenex.editor.layoutpicker.fastmode.cutout.CutoutWithTextCollageOptionGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.dynamicpreset.DynamicPresetGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.generator.MixedLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.generator.PathLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo.GridAlgorithmOptionGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo.MultiFaceRoiPhotoOptionGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BaseLayoutAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.BrickWallAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.CollageLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.FastModeLayoutAlgorithm
import com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm.PicWallLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.singlephoto.DoodleModelProvider
import com.garviria.renrenex.editor.layoutpicker.fastmode.snapshot.SnapshotLayoutGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.template.TemplateCollageOptionGenerator
import com.garviria.renrenex.editor.layoutpicker.fastmode.template.TemplateSuggestionCollageGenerator
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.util.ScrapSizeResolver
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.util.ServiceLocator
import experiment.Experiment
import obvaria.ObvaRiaGenerator
import obvaria.ObvaRiaSource
import slideshow.SlideshowScrap

/**
 * imageFolderPath is used only to build the ScrapSizeResolver for the cutout generator.
 * enableTestingGenerators only decides whether the path-layout generator is added for nine or more
 * scraps.
 */
class LayoutCollageGenerator(
    imageFolderPath: String,
    private val designerLayoutSource: ObvaRiaSource,
    private val captureTaskScheduler: CaptureTaskScheduler,
    private val enableTestingGenerators: Boolean
) {
    private val fastModeRepository: FastModeRepository =
        ServiceLocator.get(FastModeRepository::class.java)

    private val contentStoreRepository: ImageSearchRepository =
        ServiceLocator.get(ImageSearchRepository::class.java)

    private val imageAnalyzer = ServiceLocator.get(ImageAnalyzer::class.java)

    private val purchaseRepository = ServiceLocator.get(PurchaseRepository::class.java)

    private val imageFolderProvider = ScrapSizeResolver(imageFolderPath)

    /**
     * Only createTemplateCollageOptionGenerator reads this value. That factory is listed only for
     * SinglePhoto and TwoToFourPhotos, so other categories never fetch the experiment.
     */
    private val suggestionConfig by lazy {
        ServiceLocator.get(Experiment::class.java, "exp_template_suggestion")
    }

    /**
     * A factory's collection index is its position in the final list, not a fixed value. For
     * TwoToFourPhotos with no snapshot, grid gets 0 and ObvaRia gets 1. With a snapshot, every
     * index moves up by one. The map is built once per instance and shared by all calls, so
     * createCollageGenerator must copy a list before changing it.
     */
    private val generatorsByCategory: Map<LayoutCategory, List<(Int) -> CollageOptionSource>> = mapOf(
        LayoutCategory.SingleVideo to listOf(
            ::createSinglePhotoPresetGenerator,
            ::createLayoutWithTextGenerator,
            ::createDynamicPresetCollageOptionGenerator,
            ::createDefaultTemplateCollageOptionGenerator,
            ::createGridAlgorithmOptionGenerator
        ),
        LayoutCategory.SinglePhoto to listOf(
            ::createSinglePhotoPresetGenerator,
            ::createCutoutWithTextCollageOptionGenerator,
            ::createLayoutWithTextGenerator,
            ::createMultiFacePhotoAlgorithmOptionGenerator,
            ::createDynamicPresetCollageOptionGenerator,
            ::createTemplateCollageOptionGenerator,
            ::createGridAlgorithmOptionGenerator
        ),
        LayoutCategory.TwoToFourPhotos to listOf(
            ::createGridAlgorithmOptionGenerator,
            ::createObvaRiaOptionGenerator,
            ::createDynamicPresetCollageOptionGenerator,
            ::createLayoutWithTextGenerator,
            ::createTemplateCollageOptionGenerator,
        ),
        LayoutCategory.FiveToEightPhotos to listOf(
            ::createGridAlgorithmOptionGenerator,
            ::createAutoLayoutAlgorithmOptionGenerators,
            ::createDynamicPresetCollageOptionGenerator,
            ::createLayoutWithTextGenerator,
            ::createDefaultTemplateCollageOptionGenerator,
        ),
        LayoutCategory.NineToTwentyPhotos to listOf(
            ::createGridAlgorithmOptionGenerator,
            ::createAutoLayoutAlgorithmOptionGenerators,
            ::createDynamicPresetCollageOptionGenerator,
            ::createLayoutWithTextGenerator,
        ),
        LayoutCategory.MoreThenTwentyPhotos to listOf(
            ::createBrickWallAlgorithmOptionGenerator,
            ::createGridAlgorithmOptionGenerator,
        ),
        LayoutCategory.NoPhoto to listOf(
            { index: Int ->
                TemplateCollageOptionGenerator(
                    fastModeTemplateRepository = fastModeRepository,
                    captureTaskScheduler = captureTaskScheduler,
                    collectionIndex = index,
                    ignoreServerMaintenance = false
                )
            }
        ),
    )

    /**
     * Every value is a key in generatorsByCategory. A new value with no entry would get an empty
     * generator list.
     */
    enum class LayoutCategory {
        NoPhoto,
        SingleVideo,
        SinglePhoto,
        TwoToFourPhotos,
        FiveToEightPhotos,
        NineToTwentyPhotos,
        MoreThenTwentyPhotos,
    }

    /**
     * The suggestion generator is used only when the experiment is in variant B and the image
     * analyzer is not released, so its image labelling is available. In every other case the
     * default template generator is used.
     */
    private fun createTemplateCollageOptionGenerator(index: Int): CollageOptionSource {
        val useSimilarImagesOfRekognition = !imageAnalyzer.isReleased()
        // The experiment flag is checked before the analyzer state. Because of this, the lazy
        // experiment is fetched even when the analyzer is released and the default generator is
        // chosen.
        return if (suggestionConfig.isVariantB && useSimilarImagesOfRekognition) {
            createTemplateGenerator(index)
        } else {
            createDefaultTemplateCollageOptionGenerator(index)
        }
    }

    /**
     * Returns the concrete suggestion type. It takes the content store and purchase repositories,
     * which no other generator here uses.
     */
    private fun createTemplateGenerator(index: Int): TemplateSuggestionCollageGenerator {
        return TemplateSuggestionCollageGenerator(
            captureTaskScheduler = captureTaskScheduler,
            templateSearchRepository = contentStoreRepository,
            userIapRepository = purchaseRepository,
            collectionIndex = index
        )
    }

    /**
     * This inner sorter runs all four algorithms under the same index and leaves their output
     * unsorted. The outer sorter in createCollageGenerator sorts.
     */
    private fun createAutoLayoutAlgorithmOptionGenerators(index: Int): CollageOptionSource {
        // All four algorithms get the same index, so together they take up one slot in the outer
        // order.
        return LayoutOptionSorter(
            generators = listOf<BaseLayoutAlgorithm>(
                BrickWallAlgorithm(captureTaskScheduler, index),
                CollageLayoutGenerator(captureTaskScheduler, index),
                PicWallLayoutGenerator(captureTaskScheduler, index),
                FastModeLayoutAlgorithm(captureTaskScheduler, index)
            ),
            captureTaskScheduler,
            sortOutput = false
        )
    }

    /**
     * The only generator here that uses the ScrapSizeResolver built from imageFolderPath.
     */
    private fun createCutoutWithTextCollageOptionGenerator(index: Int): CutoutWithTextCollageOptionGenerator {
        return CutoutWithTextCollageOptionGenerator(
            captureTaskScheduler = captureTaskScheduler,
            collectionIndex = index,
            scrapHelper = imageFolderProvider
        )
    }

    /**
     * Leaves ignoreServerMaintenance at its constructor default. The NoPhoto lambda in
     * generatorsByCategory sets it to false explicitly, so the two template generators can differ
     * there.
     */
    private fun createDefaultTemplateCollageOptionGenerator(index: Int): TemplateCollageOptionGenerator {
        return TemplateCollageOptionGenerator(
            fastModeTemplateRepository = fastModeRepository,
            captureTaskScheduler = captureTaskScheduler,
            collectionIndex = index,
        )
    }

    /**
     * Shares designerLayoutSource with the ObvaRia generator. It is listed in every category
     * except MoreThenTwentyPhotos and NoPhoto.
     */
    private fun createDynamicPresetCollageOptionGenerator(index: Int): DynamicPresetGenerator {
        return DynamicPresetGenerator(
            captureTaskScheduler = captureTaskScheduler,
            designerLayoutSource = designerLayoutSource,
            collectionIndex = index
        )
    }

    /**
     * Returned as CollageOptionSource. It is the first factory for MoreThenTwentyPhotos and is
     * also built inside the auto-layout sorter.
     */
    internal fun createBrickWallAlgorithmOptionGenerator(index: Int): CollageOptionSource {
        return BrickWallAlgorithm(captureTaskScheduler, index)
    }

    private fun createObvaRiaOptionGenerator(index: Int): ObvaRiaGenerator {
        // Asks for two collages per run. It is listed only for TwoToFourPhotos.
        return ObvaRiaGenerator(
            captureTaskScheduler = captureTaskScheduler,
            designerLayoutSource = designerLayoutSource,
            numberOfCollageToGenerate = 2,
            collectionIndex = index,
        )
    }

    private fun createSinglePhotoPresetGenerator(index: Int): DoodleModelProvider {
        // Listed first for both SingleVideo and SinglePhoto, so it gets index 0 unless a snapshot
        // comes before it.
        return DoodleModelProvider(captureTaskScheduler, index)
    }

    private fun createLayoutWithTextGenerator(index: Int): MixedLayoutGenerator {
        // Receives this generator instance along with the scheduler and index.
        return MixedLayoutGenerator(this, captureTaskScheduler, index)
    }

    // The returned factory ignores its own argument and always uses the given index.
    private fun createSnapshotGenerator(
        collage: Collage,
        index: Int
    ): (Int) -> SnapshotLayoutGenerator = { _ ->
        SnapshotLayoutGenerator(captureTaskScheduler, collage, index)
    }

    /**
     * Random shapes are off. It is only appended when enableTestingGenerators is set and there are
     * nine or more scraps.
     */
    private fun createSurroundingCollageOptionGenerator(index: Int): PathLayoutGenerator {
        return PathLayoutGenerator(captureTaskScheduler, collectionIndex = index, applyRandomShape = false)
    }

    internal fun createGridAlgorithmOptionGenerator(index: Int): GridAlgorithmOptionGenerator {
        // SVG-only output is off. This generator is listed for every category except NoPhoto.
        return GridAlgorithmOptionGenerator(captureTaskScheduler, index, isSVGOnly = false)
    }

    internal fun createMultiFacePhotoAlgorithmOptionGenerator(index: Int): MultiFaceRoiPhotoOptionGenerator {
        // Listed only for SinglePhoto.
        return MultiFaceRoiPhotoOptionGenerator(captureTaskScheduler, index)
    }

    /**
     * Builds a new list and new generators on every call. Passing collageForSnapShot adds a
     * generator for that collage at the front.
     */
    fun createCollageGenerator(
        config: CollageConfig,
        collageForSnapShot: Collage? = null
    ): CollageOptionSource {
        // The order of the branches matters. One image scrap is SinglePhoto. One video or
        // slideshow scrap is SingleVideo. One scrap of any other type, or an empty list, matches
        // no size range and ends as NoPhoto. Two or more scraps are grouped by count alone,
        // whatever their types.
        val category = when {
            config.scraps.size == 1 && config.scraps[0] is ImageScrapModel -> LayoutCategory.SinglePhoto
            config.scraps.isSingleVideoList() -> LayoutCategory.SingleVideo
            config.scraps.size in 2..4 -> LayoutCategory.TwoToFourPhotos
            config.scraps.size in 5..8 -> LayoutCategory.FiveToEightPhotos
            config.scraps.size in 9..20 -> LayoutCategory.NineToTwentyPhotos
            config.scraps.size > 20 -> LayoutCategory.MoreThenTwentyPhotos
            else -> LayoutCategory.NoPhoto
        }

        // Copies the shared list so the insertions below never change generatorsByCategory. The
        // empty fallback is not reached for any current category, since all seven are mapped.
        val modifiedGenerators = generatorsByCategory[category]?.toMutableList() ?: mutableListOf()
        collageForSnapShot?.let { collage ->
            modifiedGenerators.add(0, createSnapshotGenerator(collage, 0))
        }
        if (enableTestingGenerators && (category == LayoutCategory.NineToTwentyPhotos ||
                category == LayoutCategory.MoreThenTwentyPhotos)
        ) {
            // Appended last, so it gets the highest index in the list.
            modifiedGenerators.add(::createSurroundingCollageOptionGenerator)
        }

        // Example: NineToTwentyPhotos with a snapshot and testing on gives snapshot 0, grid 1,
        // auto-layout 2, dynamic preset 3, layout with text 4, path layout 5.
        val orderedGenerators = modifiedGenerators
            .mapIndexed { index, generator -> generator(index) }

        // This outer sorter sorts across all generators, while the auto-layout sorter inside it
        // does not.
        return LayoutOptionSorter(
            generators = orderedGenerators,
            captureTaskScheduler,
            sortOutput = true
        )
    }


    private fun List<BaseScrapModel>.isSingleVideoList(): Boolean {
        // A slideshow scrap counts as a single video, so it gets the SingleVideo generators.
        return size == 1 && (this[0] is VideoScrapModel || this[0] is SlideshowScrap)
    }
}
