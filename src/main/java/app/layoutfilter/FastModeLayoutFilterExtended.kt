/*
 * Applies the same keep rule as FastModeLayoutFilter to fast mode layout options, using wider
 * tables. A grid name survives if it is exactly "free", or if it avoids the small one_big
 * exclusion set and then either matches the designer/svg/addition_svg set exactly or contains one
 * of the allowed prefixes. Only the table contents differ from the other filter, so both filters
 * judge the same name through identical logic. The result is a new list in the original order.
 */
package app.layoutfilter

import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption

/**
 * 只允許部分 fast mode layouts，其餘全部過濾。
 */
object FastModeLayoutFilterExtended {

    /**
     * Only 1x5 and 5x1 are removed here. "one_big: equal size 4x2" therefore reaches the prefix
     * check and is kept, unlike in FastModeLayoutFilter.
     */
    private val oneBigExcludedKeys = setOf(
        "one_big: equal size 1x5",
        "one_big: equal size 5x1"
    )

    /**
     * Each prefix is tested with contains, so any grid name that includes one of these strings
     * passes, unless the exclusion set has already rejected it.
     */
    private val allowedPrefixes = listOf(
        "one_big: equal size",
        "one_big: big top",
        "one_big: big left-top",
        "one_big: big center",
        "picwall: scale_to_fit",
        "picwall: ignored",
        "picwall: center_inside"
    )

    /**
     * Names here are kept by exact string match, so spacing and case must be identical. For
     * example, "svg: heart" passes, but "svg: Heart" matches neither this set nor any prefix and
     * is dropped.
     */
    private val designerExcludedKeys = setOf(
        "designer: 2x1",
        "designer: 1x2",
        "designer: 1 small top + 1 bigger bottom",
        "designer: 1 bigger top + 1 small bottom",
        "designer: 1x3",
        "designer: 1+2",
        "designer: 3x1",
        "designer: 2x2",
        "designer: 1x4",
        "designer: 1 top + 3 bottom (dual1)",
        "designer: 3 top + 1 bottom (dual2)",
        "designer: 1 + 2 + 2",
        "designer: 2 + 1 + 2",
        "designer: 2x3",
        "designer: 1 small left + 1 big right (dual1)",
        "designer: 1 big left + 1 small right (dual2)",
        "designer: 1 small top + 1 big bottom (dual1)",
        "designer: 1 big top + 1 small bottom (dual2)",
        "designer: 1 bottom-left + 1 top-right (dual1)",
        "designer: 1 bottom-right + 1 top-left (dual2)",
        "designer: 1 small top-left + 1 big mid + 1 small bottom-right (dual1)",
        "designer: 1 small bottom-left + 1 big mid + 1 small top-right (dual2)",
        "addition_svg: 4-40",
        "addition_svg: 4-41",
        "addition_svg: 3-30",
        "addition_svg: 3-31",
        "addition_svg: 2-26",
        "addition_svg: 2-27",
        "addition_svg: 1-9",
        "addition_svg: 1-10",
        "addition_svg: 1-11",
        "addition_svg: 1-12",
        "addition_svg: 1-13",
        "addition_svg: 1-14",
        "addition_svg: 1-15",
        "addition_svg: 1-16",
        "addition_svg: 1-17",
        "svg: heart",
        "svg: star",
        "svg: curved",
        "svg: circle",
        "svg: grid in square",
        "svg: 2-14",
        "svg: 2-12",
        "svg: 2-10",
        "svg: 2-9",
        "svg: 3-16",
        "svg: 3-11",
        "svg: 3-7",
        "svg: 3-4",
        "svg: 4-16",
        "svg: 4-10",
        "svg: 4-9",
        "svg: 4-8",
        "svg: 4-7",
        "svg: 4-6",
        "svg: 4-5",
        "svg: 5-19",
        "svg: 5-15",
        "svg: 5-12",
        "svg: 5-11",
        "svg: 5-10",
        "svg: 6-7",
        "svg: 6-6",
        "svg: 7-13",
        "svg: 7-12",
        "svg: 7-11",
        "svg: 7-10",
        "svg: 7-9",
        "svg: 7-8",
        "svg: 7-7",
        "svg: 7-6",
        "svg: 8-10",
        "svg: 8-9",
        "svg: 8-8",
        "svg: 9-14",
        "svg: 9-13",
        "svg: 9-11",
        "svg: 9-10",
        "svg: 9-9",
        "svg: 9-8",
        "svg: 9-7",
        "svg: 9-6",
        "svg: 10-14",
        "svg: 10-13",
        "svg: 10-12",
        "svg: 10-11",
        "svg: 10-10",
        "svg: 10-9",
        "svg: 10-8",
        "svg: 10-7",
        "svg: 11-9",
        "svg: 11-8",
        "svg: 12-7",
        "svg: 13-6",
        "svg: 18-5",
        "svg: 18-6"
    )

    /**
     * "free" short-circuits before any table lookup. Every other name must first miss
     * oneBigExcludedKeys, and then either hit the exact set or contain a prefix. For example,
     * "addition_svg: 1-9" is kept through the set, while "addition_svg: 1-8" is filtered out.
     */
    fun List<LayoutOption>.filterSupported(): List<LayoutOption> {
        return this.filter { option ->
            val key = option.collage.grid.gridName
            val isAllowedFree = key == "free"

            isAllowedFree || (
                key !in oneBigExcludedKeys && (
                    key in designerExcludedKeys ||
                        allowedPrefixes.any { key.contains(it) }
                    )
                )
        }
    }
}
