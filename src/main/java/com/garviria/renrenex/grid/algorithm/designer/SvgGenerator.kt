/*
 * Supplies grids built from the name "svg" and SvgGeneratorAllOptions. Its companion holds an
 * ordered list of single-slot sequences and a parser that reads the trailing number of a grid
 * name.
 */
package com.garviria.renrenex.grid.algorithm.designer

import com.garviria.renrenex.grid.algorithm.PreGeneratedGenerator
import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.algorithm

class SvgGenerator : PreGeneratedGenerator() {

    override val allOptions: List<Grid> = algorithm("svg", SvgGeneratorAllOptions)

    companion object {

        // Entries rise strictly by float value, from -100 to -46. Only the "1-N" names end in a
        // hyphen and a number, so only they give gridSequenceFromName a non-null result.
        internal val oneSlotSvgSequence: List<SvgSequence> = listOf(
                SvgSequence("grid in square", -100f),
                SvgSequence("grid in center", -95f),
                SvgSequence("polaroid", -90f),
                SvgSequence("curved", -85f),
                SvgSequence("circle", -80f),
                SvgSequence("heart", -75f),
                SvgSequence("triangle", -70f),
                SvgSequence("star", -65f),
                SvgSequence("xmas_tree", -64f), // Christmas Tree
                SvgSequence("xmas_ornament", -63f), // Christmas Ornament
                SvgSequence("xmas_gift", -62f), // Christmas Gift
                SvgSequence("1-9", -54f),
                SvgSequence("1-10", -53f),
                SvgSequence("1-11", -52f),
                SvgSequence("1-12", -51f),
                SvgSequence("1-13", -50f),
                SvgSequence("1-14", -49f),
                SvgSequence("1-15", -48f),
                SvgSequence("1-16", -47f),
                SvgSequence("1-17", -46f)
        )

        fun gridSequenceFromName(gridName: String): Int? {

            // lastIndexOfAny returns -1 when there is no hyphen, so fromIndex is 0 only then. For
            // "1-12" the hyphen is at index 1 and fromIndex is 2, giving 12.
            val fromIndex: Int = gridName.lastIndexOfAny(charArrayOf('-')) + 1 // exclude "-"

            return if (fromIndex != 0) {
                // A name like "1-" or "a-b" has a tail that is not a number, so toInt throws and
                // the catch returns null.
                try {
                    gridName.substring(fromIndex).toInt()
                } catch (e: Exception) {
                    null
                }
            } else null
        }

    }
}
