/*
 * Builds grid-layout collage options for the fast layout picker from the current scraps and canvas
 * size. getCollageOptions creates candidate grid models from the canvas bounds and photo sizes,
 * then sets roundedness and borders on them and filters them by photo count (SVG-only mode keeps
 * just grids with slot flags). While the event is active it also adds event grids, and it keeps
 * the first 4 or 8 candidates. Each candidate becomes a Collage with every scrap positioned in a
 * slot. observeCollageOptions flattens that list and turns each option into its own stream through
 * createOptionObservable, then passes the merged stream through scanDistinct, which compares
 * options by id.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo

import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.createOptionObservable
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.util.mapScrapsToSlots
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.util.config.EventAvailability
import com.garviria.util.rxutil.scanDistinct
import collage.grid.GridModels.GridAlgorithm
import collage.grid.GridModels.GridModelBuilder
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.rx2.rxSingle
import app.scrap.LayoutPreset
import app.scrap.LayoutType
import app.anchor.ScrapPlacer

class GridAlgorithmOptionGenerator(
    private val captureTaskScheduler: CaptureTaskScheduler,
    val collectionIndex: Int,
    private val isSVGOnly: Boolean
) : CollageOptionSource {

    private val placeholderSource = LayoutType.GridLayoutType("")

    /**
     * Every read returns the single placeholder instance created at construction, not a type named
     * after any grid.
     */
    override val optionLocalizer: LayoutType.GridLayoutType
        get() = placeholderSource

    override fun observeCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Observable<List<LayoutOption>> {
        // concatMapEager subscribes to every per-option stream at once but emits their items in
        // the order of the option list, so option order is kept while the streams run
        // concurrently.
        val optionMakerGen =
            getCollageOptions(generationContext, lifecycle).toObservable().flatMapIterable { it }
                .concatMapEager { collageOption ->
                    val grid = collageOption.collage.grid
                    val sharedLayoutType = LayoutType.GridLayoutType(grid.gridName)
                    // Each option is rewrapped with a layout type named after its own grid before
                    // it is handed to the per-option stream.
                    val indexedOption = LayoutOption.copyOption(collageOption, sharedLayoutType)
                    createOptionObservable(
                        captureTaskScheduler, indexedOption,
                        collectionIndex, generationContext.collageConfig.isGeneratingThumbnail
                    )
                }
        return optionMakerGen.scanDistinct { option1: LayoutOption, option2: LayoutOption ->
            option1.id == option2.id
        }
    }

    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> {
        val collageConfig = generationContext.collageConfig
        // With no scraps, no grid models are built and the Single emits an empty list right away.
        if (collageConfig.scraps.isEmpty()) return Single.just(emptyList())

        // take keeps the first N grids in the order generateGridModels returns them. With 10
        // filtered grids plus event grids inserted at index 5, take(8) keeps 5 regular grids and
        // up to 3 event grids, while take(4) in SVG-only mode keeps none of them.
        val optionCount = if (isSVGOnly) 4 else 8

        val boundWidth = collageConfig.collageSize.width.toFloat()
        val boundHeight = collageConfig.collageSize.height.toFloat()
        val bound = CBRectF(0f, 0f, boundWidth, boundHeight)
        val photoSizes = collageConfig.scraps.map { it.size }
        val props = generateGridModels(bound, photoSizes).take(optionCount)
        // rxSingle runs the suspending collage builder in a coroutine, because region-of-interest
        // detection for each scrap suspends.
        return rxSingle {
            val collages = createGridCollages(generationContext, props)
            collages.map { collage ->
                LayoutOption.createNew(
                    LayoutType.GridLayoutType(collage.grid.gridName),
                    LayoutPreset.Grid, collageConfig.scraps.size, collage,
                    collectionIndex = collectionIndex
                )
            }
        }
    }

    /**
     * The slot count of the first grid sets one border size for every grid in the list. A 40-slot
     * first grid gives 0.0125 on both axes, and a 39-slot one gives 0.025.
     */
    private fun applyMarginScale(grids: List<CollageGridModel>) {
        if (grids.isEmpty()) return
        val firstGrid: CollageGridModel = grids.get(0)
        val size = firstGrid.slots.size
        val margin = if (size >= 40) {
            0.0125f
        } else {
            0.025f
        }
        for (g in grids) {
            g.setBorderSizes(margin, margin)
        }
    }

    /**
     * Only grids with no slot flag get roundedness 0.1. Flagged grids keep whatever roundedness
     * the builder gave them.
     */
    private fun applyDefaultPadding(grids: List<CollageGridModel>) {
        for (grid in grids) {
            val hasAnyFlag = grid.hasAnySlotFlag()
            if (!hasAnyFlag) {
                grid.roundedness = .1f
            }
        }
    }

    /**
     * Each grid gets a fresh Collage with the default background. The initial scrap-to-slot
     * mapping is reordered by GridCellSwapper, and then every scrap from clonedScraps is placed in
     * its slot and added to that collage.
     */
    private suspend fun createGridCollages(
        generationContext: ColorPaletteSource,
        gridOptions: List<CollageGridModel>
    ): List<Collage> {
        // add photos to collage
        val tempCollageConfig = generationContext.collageConfig
        val boundWidth = tempCollageConfig.collageSize.width
        val boundHeight = tempCollageConfig.collageSize.height
        return gridOptions.map { grid: CollageGridModel ->
            val collage = Collage.create(
                boundWidth,
                boundHeight, Background.fromUrl(CollageModelSettings.defaultBackground)
            )
            collage.grid = grid
            val initialMap = mapScrapsToSlots(tempCollageConfig.scraps, grid)
            val scrapToSlotNum = GridCellSwapper.apply(initialMap, grid)
            val scraps: List<BaseScrapModel> = tempCollageConfig.clonedScraps
            scraps.forEachIndexed { index: Int, scrap: BaseScrapModel ->
                val slotNum = scrapToSlotNum[scrap] ?: -1
                val slot = grid.getSlot(slotNum)
                val scrapSize = scrap.size
                val roi = scrap.getPhotoRoiOrNull(scrapSize, generationContext)
                val model = ScrapPlacer.computeModelPositioning(
                    scrap, slot.toRect(boundWidth, boundHeight),
                    slot.hasSvgPathValue(), roi
                )
                    .copy(z = index + 1)
                scrap.positioning = model
                // The slot number is stored on the scrap so that its frame slot stays tied to the
                // slot used for its positioning.
                scrap.setFrameSlotNumberObserved(slotNum)
                collage.addScrap(scrap)
            }
            collage
        }
    }

    /**
     * Branches are tried top to bottom, and photoSize is at least 1 here because empty scrap lists
     * return earlier. Counts of 4 and 6 to 20 reach the `<= 20` branch and keep every grid. For
     * example, 4 photos keep all grids, while 21 photos drop "one_big: big center".
     */
    private fun filterByPhotoCount(
        photoSize: Int,
        gridModels: List<CollageGridModel>
    ): List<CollageGridModel> {
        return when {
            photoSize == 1 -> {
                // Only single-slot grids, without the excluded SVG shapes
                gridModels.filter {
                    // A single photo keeps only one-slot grids, and it also drops the shapes
                    // listed in svgShapeLayouts.
                    it.slotCount == 1 && !svgShapeLayouts.contains(it.gridName)
                }
            }

            photoSize == 2 -> {
                gridModels.filter {
                    !twoPhotoExcludedLayouts.contains(it.gridName)
                }
            }

            photoSize == 3 -> {
                gridModels.filter {
                    !threePhotoExcludedLayouts.contains(it.gridName)
                }
            }

            photoSize == 5 -> {
                gridModels.filter {
                    !fivePhotoExcludedLayouts.contains(it.gridName)
                }
            }

            photoSize <= 20 -> {
                gridModels
            }

            else -> {
                gridModels.filter {
                    !largePhotoExcludedLayouts.contains(it.gridName)
                }
            }
        }
    }

    /**
     * Receives only grids that already have a slot flag. Only the one-photo case removes anything,
     * and every other count passes the list through unchanged.
     */
    private fun filterSvgOnlyByPhotoCount(
        photoSize: Int,
        gridModels: List<CollageGridModel>
    ): List<CollageGridModel> {
        return when {
            photoSize == 1 -> {
                // Only single-slot grids, without the excluded SVG layouts
                gridModels.filter {
                    it.slotCount == 1 && !svgOnlyLayouts.contains(it.gridName)
                }
            }

            else -> {
                gridModels
            }
        }
    }

    private fun generateGridModels(
        canvas: CBRectF, photoSizes: List<CBSizeF>
    ): List<CollageGridModel> {
        val numPhotos = photoSizes.size

        val allGrids = GridModelBuilder()
            .setBound(canvas)
            .setPhotoSizes(photoSizes)
            .build()

        // Padding and border scale are applied only to builder output at this point. Event grids
        // built further down do not go through either step.
        applyDefaultPadding(allGrids)

        applyMarginScale(allGrids)

        var finalGrids: List<CollageGridModel> =
            if (isSVGOnly) {
                filterSvgOnlyByPhotoCount(
                    numPhotos,
                    allGrids.filter { it.hasAnySlotFlag() })
            } else {
                filterByPhotoCount(
                    numPhotos,
                    allGrids
                )
            }

        // Christmas shape grids are inserted while the event is active.
        if (EventAvailability.isWithinPeriod("event_xmas_shape_grids_2022")) {
            val xmasGridModelBuilder = GridModelBuilder()
                .setBound(canvas)
                .setPhotoSizes(photoSizes)
                .setAlgorithms(setOf(GridAlgorithm.XmasSvg))

            val generatedGrids =
                xmasGridModelBuilder.build().toMutableList()

            val mutableFinalGrids = finalGrids.toMutableList()
            if (mutableFinalGrids.size < 6) {
                mutableFinalGrids.addAll(generatedGrids)
            } else {
                mutableFinalGrids.addAll(5, generatedGrids)
            }

            finalGrids = mutableFinalGrids
        }

        return finalGrids
    }

    /**
     * Returns null when the scrap has no photo model or detection returns nothing. Otherwise it
     * scales the detected region to targetSize before it is used for placement.
     */
    private suspend fun BaseScrapModel.getPhotoRoiOrNull(
        targetSize: CBSizeF,
        generationContext: ColorPaletteSource
    ): CBRectF? {
        val photoInfo = toScrapModel() ?: return null
        // Any ordinary exception in region analysis yields null, so the scrap is placed without a
        // region of interest instead of failing the collage.
        val roiResult = try {
            generationContext.detectRoi(photoInfo)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        return roiResult?.getScaledRoi(targetSize)
    }

    companion object {
        /**
         * Grid names removed from the single-photo results when SVG-only mode is off.
         */
        private val svgShapeLayouts = listOf(
            "svg: grid in square",
            "svg: triangle",
            "svg: star"
        )

        /**
         * Grid names removed from the results when there are exactly two photos.
         */
        private val twoPhotoExcludedLayouts = listOf(
            "designer: 1 bottom-left + 1 top-right (dual1)",
            "designer: 1 bigger top + 1 small bottom",
            "designer: 1 small top + 1 bigger bottom",
            "designer: 1 big top + 1 small bottom (dual1)",
            "designer: 1 bottom-right + 1 top-left (dual2)",
            "svg: 2-10",
            "svg: 2-11",
            "svg: 2-12",
            "svg: 2-15"
        )

        private val threePhotoExcludedLayouts = listOf(
            "svg: 3-10"
        )

        /**
         * The equal-size 1x5 and 5x1 grids are removed only when there are exactly five photos.
         */
        private val fivePhotoExcludedLayouts = listOf(
            "one_big: equal size 1x5",
            "one_big: equal size 5x1"
        )

        /**
         * Grid names removed when there are more than 20 photos.
         */
        private val largePhotoExcludedLayouts = listOf(
            "one_big: big center"
        )

        private val polaroidAndCenterLayouts = listOf(
            // polaroid-shaped
            "svg: polaroid",
            // centered grids
            "svg: circle",
            "svg: heart",
            "svg: grid in center"
        )

        private val twoPhotoLayouts = listOf(
            "designer: 1x2", "addition_svg: 2-22", "svg: 2-9", "svg: 2-14"
        )

        private val threePhotoLayouts = listOf(
            "designer: 1+2", "svg: 3-11", "designer: 1x3", "svg: 3-4"
        )

        private val fourPhotoLayouts = listOf(
            "designer: 2x2", "addition_svg: 4-25", "svg: 4-5", "addition_svg: 4-32"
        )

        /**
         * Grid names removed from the single-photo results in SVG-only mode.
         */
        private val svgOnlyLayouts = listOf(
            "svg: grid in square",
            "svg: triangle",
            "svg: polaroid",
            "svg: star",
            "svg: grid in center"
        )
    }
}
