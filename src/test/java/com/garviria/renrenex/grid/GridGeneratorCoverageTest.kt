/*
 * Runs every grid generator on a square and a portrait canvas, for each photo count in a range,
 * with a mixed-shape photo list and one list per single shape. For each grid it gets, check()
 * asserts that there is one slot per photo, that every normalized slot lies in the unit square
 * within EPSILON, and that SlotCoverage's overlap share stays within TOLERANCE. It checks the
 * uncovered share only where the caller's predicate returns true. It returns the counts for which
 * any grid came back, and each test compares these with the range it expects from that generator.
 * Further tests cover the empty-photo generator, the top-level RenreNexGridGenerator and
 * SlotNumberPolicy at the ends of its range.
 */
package com.garviria.renrenex.grid

import com.garviria.renrenex.grid.algorithm.GridGenerator
import com.garviria.renrenex.grid.algorithm.designer.AdditionSvgGenerator
import com.garviria.renrenex.grid.algorithm.designer.DesignerPreGeneratedGenerator
import com.garviria.renrenex.grid.algorithm.designer.EmptyPhotoGenerator
import com.garviria.renrenex.grid.algorithm.designer.SvgGenerator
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Every generator, for 1 up to the largest photo count it accepts, gives grids with one slot per
 * photo whose slots stay on the canvas and do not overlap; the tiling generators cover the canvas.
 */
class GridGeneratorCoverageTest {

    /**
     * A square and a 3:4 portrait canvas, so each generator is tried on more than one aspect
     * ratio.
     */
    private val canvases = listOf(SizeF(1000f, 1000f), SizeF(900f, 1200f))
    /**
     * Photo sizes in landscape 3:2, portrait 2:3 and square.
     */
    private val photoShapes = listOf(SizeF(1200f, 800f), SizeF(800f, 1200f), SizeF(1000f, 1000f))

    /**
     * With no shape the list cycles through photoShapes by index: count 4 gives landscape,
     * portrait, square, landscape. With a shape, every photo has that size.
     */
    private fun photos(count: Int, shape: SizeF? = null) =
        (0 until count).map { PhotoWithIndex(it, shape ?: photoShapes[it % photoShapes.size]) }

    /** Runs the generator over every canvas, photo count and photo shape; returns the counts it served. */
    private fun check(
        generator: GridGenerator,
        counts: IntRange,
        mustCover: (Grid) -> Boolean
    ): Set<Int> {
        // Holds the counts that got at least one grid. A count that gets an empty list for every
        // canvas and photo list is left out, which is how the tests learn a generator's accepted
        // range.
        val served = mutableSetOf<Int>()
        for (canvas in canvases) {
            for (count in counts) {
                // Each count gets four lists: the mixed list and one uniform list per shape. This
                // way generators that want one orientation still see input they accept.
                val photoLists = listOf(photos(count)) + photoShapes.map { photos(count, it) }
                for (photoList in photoLists) {
                    for (grid in generator.generate(canvas, photoList)) {
                        // The count is added per grid, so it counts as served if any canvas and
                        // list combination produced a grid.
                        served += count
                        val name = "${generator.javaClass.simpleName} ${grid.name} for $count photos"
                        assertEquals(name, count, grid.slots.size)
                        grid.slots.forEach {
                            val b = it.normalizedBounds
                            // Bounds are normalized to the canvas, 0 to 1 on both axes. EPSILON
                            // (0.001) absorbs float rounding at the edges.
                            assertTrue("$name: $b off the canvas",
                                b.left > -EPSILON && b.top > -EPSILON && b.right < 1 + EPSILON && b.bottom < 1 + EPSILON)
                        }
                        val coverage = SlotCoverage(grid)
                        // The overlap is a share of sample points, not an area. With the default
                        // 160x160 lattice, 0.01 allows up to 256 points to fall in two slots.
                        assertTrue("$name: overlap ${coverage.overlapped}", coverage.overlapped <= TOLERANCE)
                        // The predicate decides for each grid whether gaps count as errors;
                        // designs that leave open canvas pass false.
                        if (mustCover(grid)) {
                            assertTrue("$name: uncovered ${coverage.uncovered}", coverage.uncovered <= TOLERANCE)
                        }
                    }
                }
            }
        }
        return served
    }

    @Test
    fun tilingGeneratorsCoverTheCanvasFrom1To50Photos() {
        // Equal grids, the one-big grids and the picture wall start at their own minimum counts.
        assertEquals((5..50).toSet(), check(EqualSizeGridGenerator(), 1..50) { true })
        assertEquals((5..50).toSet(), check(BigCenterGridGenerator(), 1..50) { true })
        assertEquals((3..50).toSet(), check(BigTopGridGenerator(), 1..50) { true })
        // containsAll only checks the lower range here, so BigLeftTop and PicWall may also serve
        // counts outside it without failing. The equality checks around it are exact.
        assertTrue(check(BigLeftTopGridGenerator(), 1..50) { true }.containsAll((3..15).toList()))
        assertTrue(check(PicWallGenerator(), 1..50) { true }.containsAll((5..50).toList()))
        // The pre-generated designer grids must serve exactly 2 to 6 photos and tile the canvas.
        assertEquals((2..6).toSet(), check(DesignerPreGeneratedGenerator(), 1..50) { true })
    }

    @Test
    fun designerGridsFrom1To18PhotosDoNotOverlap() {
        // The one-slot shapes and a few designs (a hollow ring, a free corner) leave canvas open.
        val openDesigns = setOf("svg: 6-8", "svg: 6-9", "svg: 12-6")
        // Coverage is required only for designs with more than one slot that are not named in
        // openDesigns. The others may leave space but still must not overlap.
        val svgServed = check(SvgGenerator(), 1..50) { it.slots.size > 1 && it.name !in openDesigns }
        // The SVG designs serve 1 to 14 photos and 18, and give no grid for 15 to 17 or above 18.
        assertEquals((1..14).toSet() + 18, svgServed)
        // Addition designs serve only 1 and 4 photos and are never required to cover the canvas.
        assertEquals(setOf(1, 4), check(AdditionSvgGenerator(), 1..50) { false })
        // The rule grids leave space by design: two or three photos of one orientation.
        val rules = listOf(
            DesignerRule2AtLeast1LandscapeBigSmallGenerator(),
            DesignerRule2AtLeast1PortraitsBigSmallGenerator(),
            DesignerRule2LandscapesToCornersGenerator(),
            DesignerRule2PortraitsToCornersGenerator(),
            DesignerRule3LandscapesWithEmptySpaceGenerator(),
            DesignerRule3PortraitsWithEmptySpaceGenerator()
        )
        // Served counts are merged across all six rule generators, so only the union must be
        // exactly {2, 3}. A single rule generator may serve just one of these counts.
        val ruleServed = rules.flatMap { check(it, 1..50) { false } }.toSet()
        assertEquals(setOf(2, 3), ruleServed)
    }

    @Test
    fun emptyPhotoGridsComeOnlyWithoutPhotos() {
        // An empty photo list is the input that must produce grids here.
        val grids = EmptyPhotoGenerator().generate(canvases[0], emptyList())
        assertTrue(grids.isNotEmpty())
        // name is forced non-null with !!, so a grid without a name fails the test with
        // NullPointerException.
        grids.forEach { assertTrue(it.name!!, SlotCoverage(it).overlapped <= TOLERANCE) }
        // Any photos, here two, must give no grids at all.
        assertTrue(EmptyPhotoGenerator().generate(canvases[0], photos(2)).isEmpty())
    }

    @Test
    fun gridGeneratorGivesOneSlotPerPhotoFrom1To18Photos() {
        for (count in 1..18) {
            // Runs the top-level generator with every algorithm and a default SlotNumberPolicy on
            // the square canvas. It is given only the photo sizes.
            val grids = RenreNexGridGenerator().generate(
                RenreNexGridGenerator.Algorithm.getAll(),
                SlotNumberPolicy(),
                canvases[0],
                photos(count).map { it.size }
            )
            // The combined algorithms must give a grid for every count from 1 to 18, including
            // counts where single generators above return nothing.
            assertTrue("no grid for $count photos", grids.isNotEmpty())
            grids.forEach {
                assertEquals(it.name, count, it.slots.size)
                // Only overlap is checked, because designs that leave open canvas are included.
                assertTrue("${it.name}: overlap", SlotCoverage(it).overlapped <= TOLERANCE)
            }
        }
    }

    @Test
    fun aPolicyTakesOtherSlotCountsAtAnEndOnlyWhenItsFlagAllowsThatWay() {
        // The asserts are: allowing fewer slots is refused at count 1; allowing more slots is
        // refused at 50 but accepted at 1.
        assertFalse(SlotNumberPolicy(allowLessThanPhoto = true).isRangedWithGivenPhotoCount(1))
        assertFalse(SlotNumberPolicy(allowMoreThanPhoto = true).isRangedWithGivenPhotoCount(50))
        assertTrue(SlotNumberPolicy(allowMoreThanPhoto = true).isRangedWithGivenPhotoCount(1))
    }

    private companion object {
        /**
         * Slack in normalized units for the on-canvas bounds check.
         */
        const val EPSILON = 1e-3f
        /**
         * The largest share of lattice samples that may be overlapped, or uncovered where coverage
         * is required.
         */
        const val TOLERANCE = 0.01f
    }
}
