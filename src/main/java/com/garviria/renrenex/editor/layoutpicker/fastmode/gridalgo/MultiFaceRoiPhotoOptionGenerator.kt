package com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo

import com.garviria.common.CBRect
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.createOptionObservable
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.getRoiMetadata
import com.garviria.renrenex.editor.layoutpicker.fastmode.utils.toRectList
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata
import com.garviria.renrenex.model.RoiImage
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.util.DebugFlags
import com.garviria.util.model.hasOverlap
import com.garviria.util.rxutil.accumulateDistinct

import app.anchor.ScrapCloner
import app.anchor.ScrapPlacer
import app.layoutfilter.LayoutKeyRegistry
import app.scrap.LayoutPreset
import app.scrap.LayoutType

import collage.grid.GridModels

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import kotlinx.coroutines.rx2.rxSingle

/**
 * Option source that generates layouts based on face ROI (regions of interest).
 *
 * This generator takes a single photo with detected faces and places each ROI
 * into its own grid slot, matching ROIs and slots by size ranking.
 *
 * @param collectionIndex Collection index passed to the generated options
 */
class MultiFaceRoiPhotoOptionGenerator(
    private val captureTaskScheduler: CaptureTaskScheduler,
    val collectionIndex: Int,
) : CollageOptionSource {

    override val optionLocalizer = LayoutType.MultifacePhotoLayoutType

    /**
     * Types of grid layouts based on slot characteristics.
     */
    private enum class GridType {
        /** Slots cover more than 95% and the largest slot is at most 3x the smallest */
        TRADITIONAL,

        /** Slots cover at most 95% */
        SPECIAL,

        /** Slots cover more than 95% and the largest slot is more than 3x the smallest */
        N_PLUS_ONE
    }

    /**
     * Generate layout options from collage configuration with ROI awareness.
     */
    override fun observeCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Observable<List<LayoutOption>> =
        getCollageOptions(generationContext, lifecycle)
            .toObservable()
            .flatMapIterable { it }
            .concatMapEager { option ->
                val gridLayoutType = LayoutType.GridLayoutType(option.collage.grid.gridName)
                // The layout type is re-derived from the grid name stored in the collage itself.
                val updatedOption = LayoutOption.copyOption(
                    option,
                    layoutAlgorithm = gridLayoutType
                )

                // concatMapEager subscribes to every option's observable at once but emits them in
                // the order of the source list.
                createOptionObservable(
                    captureTaskScheduler,
                    updatedOption,
                    collectionIndex,
                    generationContext.collageConfig.isGeneratingThumbnail
                )
            }
            .accumulateDistinct { first, second -> first.id == second.id }

    override fun getCollageOptions(
        generationContext: ColorPaletteSource,
        lifecycle: Completable
    ): Single<List<LayoutOption>> = rxSingle {
        val roiMetadata = getRoiFromCollageConfig(generationContext)
        // A null here covers both "not exactly one scrap" and "lookup failed". Either way the
        // result is no options rather than an error.
        if (roiMetadata == null) return@rxSingle emptyList()

        val roiRects = roiMetadata.toRectList()

        // Only process multi-ROI cases (2-4 ROIs)
        val isValidRoiCount = roiRects.size in 2..4
        val hasNoOverlap = !roiRects.hasOverlap()

        // Overlapping ROIs, a single ROI or more than four ROIs all produce no options.
        if (!isValidRoiCount || !hasNoOverlap) {
            return@rxSingle emptyList()
        }

        val roiPhotos = roiMetadata.toRoiPhotos(roiRects)
        val unionRoiPhoto = roiMetadata.unionRoiPhoto(roiRects)

        generateMixedOptions(generationContext.collageConfig, roiPhotos, unionRoiPhoto)
    }

    /**
     * Extract ROI metadata from single-scrap collage configuration.
     *
     * Returns null unless the collage has exactly one scrap, or when the lookup fails.
     */
    private suspend fun getRoiFromCollageConfig(generationContext: ColorPaletteSource): ImageRoiMetadata? {
        val scraps = generationContext.collageConfig.scraps
        if (scraps.size != 1) return null // Currently ROI layouts support one scrap only.
        val scrap = scraps.first()
        return try {
            scrap.getRoiMetadata(generationContext)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Generate traditional and special layouts with ROI photos.
     *
     * These layouts place individual ROI photos in their optimal slots
     * based on slot size rankings.
     */
    private fun generateTraditionalAndSpecialOptions(
        collageConfig: CollageConfig,
        roiPhotos: List<RoiImage>,
    ): List<LayoutOption> {
        val allGrids = generateGrids(collageConfig.collageSize, roiPhotos)

        val traditionalGrids = allGrids.filter { it.gridType() == GridType.TRADITIONAL }
        val specialGrids = allGrids.filter { it.gridType() == GridType.SPECIAL }

        val allCandidateGrids = if (shouldKeepAllGrids()) {
            traditionalGrids + specialGrids
        } else {
            // shuffled().take(1) on an empty list yields nothing, so a type with no grids is
            // simply absent. The choice differs on each call.
            traditionalGrids.shuffled().take(1) + specialGrids.shuffled().take(1) // Pick one random grid of each type
        }

        return generateRoiOptions(collageConfig, allCandidateGrids, roiPhotos)
    }

    /**
     * Generate N+1 layouts with synthetic union photo.
     *
     * N+1 layouts have one large slot and multiple small slots. The union photo,
     * having the largest ROI, goes into the largest slot and the individual
     * ROI photos fill the smaller slots.
     */
    private fun generateNPlusOneOptions(
        collageConfig: CollageConfig,
        roiPhotos: List<RoiImage>,
        unionRoiPhoto: RoiImage,
    ): List<LayoutOption> {
        // The union contains every ROI, so its area is never smaller than any single ROI, and the
        // area ranking sends it to the largest slot. Grids are built for N+1 photos here, which
        // gives 3 to 5 photos.
        val allPhotosIncludingUnion = listOf(unionRoiPhoto) + roiPhotos
        val allGrids = generateGrids(collageConfig.collageSize, allPhotosIncludingUnion)

        val nPlusOneGrids = allGrids.filter { it.gridType() == GridType.N_PLUS_ONE }

        return generateRoiOptions(
            collageConfig,
            if (shouldKeepAllGrids()) {
                nPlusOneGrids
            } else {
                nPlusOneGrids.shuffled().take(1)
            },
            allPhotosIncludingUnion
        )
    }

    /**
     * Combine traditional, special and N+1 layouts, N+1 options first.
     */
    private fun generateMixedOptions(
        collageConfig: CollageConfig,
        roiPhotos: List<RoiImage>,
        unionRoiPhoto: RoiImage,
    ): List<LayoutOption> {
        // Generate traditional and special options
        val traditionalSpecialOptions = generateTraditionalAndSpecialOptions(collageConfig, roiPhotos)

        // Generate N+1 options with the union photo
        val nPlusOneOptions = generateNPlusOneOptions(collageConfig, roiPhotos, unionRoiPhoto)

        // The order here decides emission order, because concatMapEager keeps source order.
        return nPlusOneOptions + traditionalSpecialOptions
    }

    /**
     * Convert ImageRoiMetadata to list of RoiImage objects.
     */
    private fun ImageRoiMetadata.toRoiPhotos(roiRects: List<CBRect>): List<RoiImage> =
        roiRects.map { roi ->
            RoiImage.fromRoi(
                imageUrl = url,
                imageSize = imageSize,
                roiRect = roi
            )
        }

    /**
     * Create a synthetic photo representing the union of all ROI regions.
     */
    private fun ImageRoiMetadata.unionRoiPhoto(roiRects: List<CBRect>): RoiImage {
        // reduce throws on an empty list. This is reached only after getCollageOptions has checked
        // for 2 to 4 rects.
        val unionRect = roiRects.reduce { acc, next -> acc.union(next) }
        return RoiImage.fromRoi(
            imageUrl = url,
            imageSize = imageSize,
            roiRect = unionRect
        )
    }

    /**
     * Generate grid layouts from photos.
     */
    private fun generateGrids(
        canvasSize: CBSize,
        photos: List<ImageInfo>
    ): List<CollageGridModel> {
        val bounds = CBRectF(0f, 0f, canvasSize.width.toFloat(), canvasSize.height.toFloat())
        // Only grids whose names are in LayoutKeyRegistry.layoutKeys survive. Roundedness and
        // spacing are applied after this filter.
        return GridModels.GridModelBuilder()
            .setBound(bounds)
            .setPhotos(photos)
            .build()
            .filter { LayoutKeyRegistry.getLayoutKeys().contains(it.gridName) }
            .also { it.setDefaultPadding() }
            .also { it.setSpacing() }
    }

    /**
     * Place ROI-specific scraps in their assigned slots.
     */
    private fun placeRoiScraps(
        collage: Collage,
        slots: List<CollageSlot>,
        roiWithSlotIndex: List<Pair<CBRectF, Int>>,
        originalScrap: BaseScrapModel
    ) {
        for ((roi, slotIndex) in roiWithSlotIndex) {
            // Every slot gets its own clone of the same scrap, each positioned on a different ROI.
            val modelFromRoi = ScrapCloner.cloneScrap(originalScrap, false).apply {
                positioning = ScrapPlacer.positionModelInSlot(
                    model = this,
                    position = slots[slotIndex].toRect(
                        collage.width,
                        collage.height
                    ),
                    isSvgSlot = slots[slotIndex].hasSvgPathValue(),
                    roi = roi.scale(size),
                ).copy(
                    z = slotIndex + 1,
                )
                // The slot index recorded here is what updateScrapRois later reads back through
                // frameSlotNumber.
                setFrameSlotNumberObserved(slotIndex)
            }

            collage.addScrap(modelFromRoi)
        }
    }

    /**
     * Generate layout options by placing ROI content into grid slots.
     */
    private fun generateRoiOptions(
        collageConfig: CollageConfig,
        grids: List<CollageGridModel>,
        roiPhotos: List<RoiImage>,
    ): List<LayoutOption> {
        // Index 0 is the only scrap, since getCollageOptions proceeds only when there is exactly
        // one.
        val originalScrap = collageConfig.scraps[0]

        // Create a collage with placed scraps for each grid
        val collageWithNames = grids.map { grid ->
            val collage = Collage.create(
                width = collageConfig.collageSize.width,
                height = collageConfig.collageSize.height,
                background = Background.fromUrl(CollageModelSettings.defaultBackground)
            ).apply {
                this.grid = grid
            }
            val roiWithSlotIndex = matchRoiPhotosToSlots(roiPhotos, grid)
            placeRoiScraps(collage, grid.slots, roiWithSlotIndex, originalScrap)
            Pair(collage, grid.gridName)
        }

        return collageWithNames.map { (collage, gridName) ->
            val updateGridLayoutType = LayoutType.GridLayoutType(gridName)
            LayoutOption.createNew(
                layoutAlgorithm = updateGridLayoutType,
                type = LayoutPreset.MultipleRoi,
                numberOfPhoto = collageConfig.scraps.size,
                collage = collage,
                collectionIndex = collectionIndex
            )
        }.toList()
    }

    /**
     * Match ROI photos to grid slots based on size ranking.
     */
    private fun matchRoiPhotosToSlots(roiPhotos: List<RoiImage>, grid: CollageGridModel): List<Pair<CBRectF, Int>> {
        // When the counts differ and JVM assertions are off, zip stops at the shorter list, so
        // extra ROIs or extra slots get no scrap.
        assert(roiPhotos.size == grid.slots.size) {
            "Number of ROIs must match number of slots"
        }

        // Largest ROI goes to the largest slot. For example, ROI areas 0.2, 0.05, 0.1 and slot
        // areas 0.3, 0.5, 0.2 pair as 0.2 with slot 1, 0.1 with slot 0 and 0.05 with slot 2.
        // Sorting is stable, so equal areas keep their input order.
        val sortedRoiRects = roiPhotos.map { it.normalizedRoiRect }
            .sortedByDescending {
                it.area
            }

        val sortedSlotIndices = grid.slots
            .withIndex()
            .sortedByDescending {
                it.value.area
            }.map { it.index }

        return sortedRoiRects.zip(sortedSlotIndices)
    }

    /**
     * Classify grid type based on slot characteristics.
     */
    private fun CollageGridModel.gridType(): GridType = when {
        // Grids whose slots cover more than 95% are traditional or N+1; the rest are special.
        totalSlotSize() > 0.95f -> {
            // A ratio above 3 means one slot dominates. For example, a largest area of 0.6 and a
            // smallest of 0.15 give 4, which makes the grid N+1.
            if (maxMinSlotAreaRatio() > 3) {
                GridType.N_PLUS_ONE
            } else {
                GridType.TRADITIONAL
            }
        }

        else -> {
            GridType.SPECIAL
        }
    }

    /**
     * Calculate the ratio of maximum slot area to minimum slot area.
     * High ratio indicates presence of one large slot among smaller ones.
     */
    private fun CollageGridModel.maxMinSlotAreaRatio(): Float {
        // A grid with fewer than two slots gets a ratio of 0, so it is never classified as N+1.
        if (slots.size < 2) return 0f
        val slotAreas = slots.toList().sortedByDescending { it.area }
        return slotAreas.first().area / slotAreas.last().area
    }

    /**
     * Apply a roundedness of 0.1 to grids without any slot flag.
     */
    private fun List<CollageGridModel>.setDefaultPadding() {
        forEach { grid ->
            if (!grid.hasAnySlotFlag()) {
                grid.roundedness = 0.1f
            }
        }
    }

    private fun List<CollageGridModel>.setSpacing() {
        // The early return is needed because first() would throw on an empty list.
        if (this.isEmpty()) return
        val firstGrid = first()
        // The spacing is picked from the first grid's slot count and applied to every grid in the
        // list: 0.0125 at 40 or more slots, 0.025 otherwise.
        val spacing = if (firstGrid.slots.size >= 40) {
            0.0125f
        } else {
            0.025f
        }
        forEach { grid ->
            grid.setBorderSizes(spacing, spacing)
        }
    }

    /**
     * Determine if all candidate grids should be included in output.
     * With the debug flag on every variant is kept; otherwise one random grid per type is picked.
     */
    private fun shouldKeepAllGrids(): Boolean = DebugFlags.isDebugMode()

    companion object {
        /**
         * Set the scrap's ROI to the union of its ROIs that lie mostly (over 60%) inside the slot.
         */
        private fun updateScrapRoi(scrapWidget: ImageScrapWidget, slotInCollageCoordinator: CBRectF) {
            val roiMetadata = scrapWidget.getAnalysisResult()
            // Without metadata or ROIs, the scrap's current ROI is left unchanged rather than
            // cleared.
            if (roiMetadata == null || roiMetadata.rois.isEmpty()) return
            val scrapOrigin = scrapWidget.scrap.corners[0]
            val scrapSize = scrapWidget.scrap.size.scale(scrapWidget.scrap.positioning.scale)
            // Normalized ROIs are scaled by the scrap's scaled size and offset by its first point
            // into collage coordinates. A ROI is kept when containsRect reports more than 0.6 of
            // it inside the slot; for example, one with 70% inside is kept.
            val roisInSlot = roiMetadata.roiRects.filter {
                slotInCollageCoordinator.containsRect(it.scale(scrapSize).offset(scrapOrigin)) > 0.6f
            }
            // When no ROI qualifies, the ROI rect is set to null.
            scrapWidget.setFaceRect(if (roisInSlot.isNotEmpty()) CBRectF.union(roisInSlot) else null)
        }

        // Only image scraps that sit in a slot are updated. Each one is checked against the slot
        // named by its frameSlotNumber.
        fun updateScrapRois(collageWidget: CollageWidgetPresenter) {
            val collage = collageWidget.collage
            collageWidget.scrapWidgets
                .filterIsInstance<ImageScrapWidget>()
                .filter { it.scrap.hasFrameSlot() }
                .forEach { scrapWidget ->
                    val slotRect = collage.grid.getSlot(scrapWidget.scrap.frameSlotNumber)
                        .toRect(collage.size.width, collage.size.height)
                    updateScrapRoi(scrapWidget, slotRect)
                }
        }
    }
}
