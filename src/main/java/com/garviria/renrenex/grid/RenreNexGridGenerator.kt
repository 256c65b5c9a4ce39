/*
 * Builds the ranked list of candidate layouts for a set of photos. Callers choose algorithm groups
 * from Algorithm. generate then runs either one pass with all photos or, when the SlotNumberPolicy
 * permits varying slot counts, one pass per photo count over a growing prefix of the photos. Each
 * pass creates fresh generators, merges their grids, drops structural duplicates, ranks the rest
 * with GridOptimizer and then moves a few named grids to fixed positions. Results from successive
 * passes are appended, so the ranking holds only within each pass.
 */
package com.garviria.renrenex.grid

import com.garviria.renrenex.grid.algorithm.GridGenerator
import com.garviria.renrenex.grid.algorithm.GridOptimizer
import com.garviria.renrenex.grid.algorithm.designer.AdditionSvgGenerator
import com.garviria.renrenex.grid.algorithm.designer.DesignerPreGeneratedGenerator
import com.garviria.renrenex.grid.algorithm.designer.EmptyPhotoGenerator
import com.garviria.renrenex.grid.algorithm.designer.SvgGenerator
import com.garviria.renrenex.grid.algorithm.designer.XmasSvgGenerator
import com.garviria.renrenex.grid.algorithm.designer.rule.DesignerRule2AtLeast1LandscapeBigSmallGenerator
import com.garviria.renrenex.grid.algorithm.designer.rule.DesignerRule2AtLeast1PortraitsBigSmallGenerator
import com.garviria.renrenex.grid.algorithm.designer.rule.DesignerRule2LandscapesToCornersGenerator
import com.garviria.renrenex.grid.algorithm.designer.rule.DesignerRule2PortraitsToCornersGenerator
import com.garviria.renrenex.grid.algorithm.designer.rule.DesignerRule3LandscapesWithEmptySpaceGenerator
import com.garviria.renrenex.grid.algorithm.designer.rule.DesignerRule3PortraitsWithEmptySpaceGenerator
import com.garviria.renrenex.grid.algorithm.one_big.BigCenterGridGenerator
import com.garviria.renrenex.grid.algorithm.one_big.BigLeftTopGridGenerator
import com.garviria.renrenex.grid.algorithm.one_big.BigTopGridGenerator
import com.garviria.renrenex.grid.algorithm.one_big.EqualSizeGridGenerator
import com.garviria.renrenex.grid.algorithm.pic_wall.PicWallGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.SlotNumberPolicy
import com.garviria.renrenex.grid.model.getIndexedInRange

class RenreNexGridGenerator {

    /**
     * Each entry holds constructor references rather than instances, so every pass builds new
     * generators. An entry may contribute several generators, as Designer and Svg do.
     */
    enum class Algorithm(
        internal vararg val generatorConstructors: () -> GridGenerator
    ) {
        EmptyPhoto(::EmptyPhotoGenerator),
        Designer(
            ::DesignerPreGeneratedGenerator,
            ::DesignerRule2AtLeast1LandscapeBigSmallGenerator,
            ::DesignerRule2AtLeast1PortraitsBigSmallGenerator,

            ::DesignerRule2LandscapesToCornersGenerator,
            ::DesignerRule2PortraitsToCornersGenerator,

            ::DesignerRule3LandscapesWithEmptySpaceGenerator,
            ::DesignerRule3PortraitsWithEmptySpaceGenerator
        ),
        PicWall(::PicWallGenerator),
        EqualGrid(::EqualSizeGridGenerator),
        BigCenterGrid(::BigCenterGridGenerator),
        BigTopGrid(::BigTopGridGenerator),
        BigLeftTopGrid(::BigLeftTopGridGenerator),
        Svg(::SvgGenerator, ::AdditionSvgGenerator),
        XmasSvg(::XmasSvgGenerator)
        ;

        companion object {
            /**
             * Every entry except XmasSvg, which a caller must request explicitly.
             */
            fun getAll(): Set<Algorithm> {
                val all = values().toMutableSet()
                all.remove(XmasSvg)
                return all
            }

            /**
             * Only the rectangular-layout groups; EmptyPhoto, Svg and XmasSvg are left out.
             */
            fun getSpreadScrap(): Set<Algorithm> {
                return setOf(
                    Designer,
                    PicWall,
                    EqualGrid,
                    BigCenterGrid, BigTopGrid, BigLeftTopGrid
                )
            }
        }
    }

    /**
     * Hard code the order of specific grids
     */
    private val hardCodedGridPositionMap: HashMap<Int, List<HardCodedGridPosition>> by lazy {
        // The key is the slot count of the grids being ordered. Each value lists a grid name and
        // the index it must end up at, and the moves are applied in list order.
        hashMapOf(
            2 to listOf(
                HardCodedGridPosition("addition_svg: 2-26", 8),
                HardCodedGridPosition("addition_svg: 2-27", 9)
            ),
            3 to listOf(
                HardCodedGridPosition("addition_svg: 3-30", 8),
                HardCodedGridPosition("addition_svg: 3-31", 9)
            ),
            4 to listOf(
                HardCodedGridPosition("addition_svg: 4-40", 4),
                HardCodedGridPosition("addition_svg: 4-41", 5)
            )
        )
    }

    /**
     * 將 grids 裡面特定的 grid 移到特定的位置
     */
    private fun adjustOrderByHardcodedPosition(grids: List<Grid>): List<Grid> {
        // With no grids there is no slot count to look up.
        if (grids.isEmpty()) return grids
        // The first grid's slot count alone picks the entry. For a count of 3, "addition_svg:
        // 3-30" is moved to index 8 and then "addition_svg: 3-31" to index 9.
        val size = grids.first().slots.size
        val replacedGridPositions = hardCodedGridPositionMap[size]
        if (replacedGridPositions == null) return grids
        val mutableGrids = grids.toMutableList()
        replacedGridPositions.forEach { hardCodedGridPosition ->
            val grid = grids.find { grid -> grid.name == hardCodedGridPosition.name }
            if (grid != null) {
                mutableGrids.remove(grid)
                mutableGrids.add(hardCodedGridPosition.index, grid)
            }
        }
        return mutableGrids
    }

    private fun generateForNumberOfPhoto(
        algorithms: Set<Algorithm>,
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): List<Grid> {
        // Iterating values() instead of the set ties generator order to declaration order. This
        // matters because the duplicate filter keeps the earliest of each equal group.
        val generators = Algorithm.values()
            .filter { algorithms.contains(it) }
            .flatMap { algorithms -> algorithms.generatorConstructors.map { it() } }
        val grids = GridOptimizer.filterStructurallyEqualGrids(
            generators.flatMap { it.generate(canvasSize, photos) }
        )
        // Ranking happens before the hard-coded moves, so those moves override the penalty order.
        val sortedGrids = GridOptimizer.sort(grids, canvasSize, photos)
        return adjustOrderByHardcodedPosition(sortedGrids)
    }

    fun generate(
        algorithms: Set<Algorithm>,
        slotNumberPolicy: SlotNumberPolicy,
        canvasSize: SizeF,
        photoSizes: List<SizeF>
    ): List<Grid> {
        var startNumber: Int
        var endNumber: Int
        val photos = photoSizes.mapIndexed { index, sizeF ->
            PhotoWithIndex(index, sizeF)
        }
        // If varying slot counts are not allowed, or isRangedWithGivenPhotoCount is false for this
        // photo count, a single pass runs with every photo.
        if (!slotNumberPolicy.isAllowDifferentSlotSize() || !slotNumberPolicy.isRangedWithGivenPhotoCount(photoSizes.size)) {
            return generateForNumberOfPhoto(algorithms, canvasSize, photos)
        }

        val result: MutableList<Grid> = mutableListOf()

        // Example: with 3 photos, fewer slots allowed and more not, passes run with 1, 2 and 3
        // photos, and their grid lists are appended in that order.
        startNumber = if (slotNumberPolicy.allowLessThanPhoto) 1 else photoSizes.size
        endNumber = if (slotNumberPolicy.allowMoreThanPhoto) MAXIMUM_PHOTO_AMOUNT else photoSizes.size
        // The first pass uses the first startNumber photos, and each photo keeps its original
        // index.
        val newPhotos = photos
            .subList(0, startNumber)
            .toMutableList()
        while (startNumber <= endNumber) {
            val generateResult = generateForNumberOfPhoto(algorithms, canvasSize, newPhotos)
            result.addAll(generateResult)

            // Adds the photo at index startNumber so the next pass has one more photo. Nothing is
            // added when getIndexedInRange yields null.
            photos.getIndexedInRange(startNumber)?.let { newPhotos.add(it) }
            startNumber++
        }

        return result
    }

    private companion object {
        /**
         * The upper bound on photo count for the loop when the policy allows more slots than
         * photos.
         */
        const val MAXIMUM_PHOTO_AMOUNT = 50
    }
}
