/*
 * Narrows the fast mode layout list to the grid names this picker supports, judged by each
 * option's collage grid name. One extension function reads three fixed tables: a name is kept if
 * it is exactly "free", or if it is not in the one_big exclusion set and it either appears in the
 * designer/svg set or contains an allowed prefix. A new list is returned in the input order.
 */
package app.layoutfilter

import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption

/**
 * 過濾 fast mode layout picker 中支援的模板。
 */
object FastModeLayoutFilter {
    private val oneBigExcludedKeys = setOf(
        "one_big: equal size 4x2",
        "one_big: equal size 1x5",
        "one_big: equal size 5x1"
    )

    /**
     * Matched with contains, so a prefix found anywhere inside a grid name counts, not only at its
     * start.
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
     * Every name in this set passes filterSupported by exact match. This covers keys that no
     * allowed prefix reaches.
     */
    private val designerExcludedKeys = setOf(
        "designer: 2x1",
        "designer: 1x2",
        "designer: 1 small top + 1 bigger bottom",
        "designer: 1 bigger top + 1 small bottom",
        "designer: 1x3",
        "designer: 1+2",
        "designer: 2x2",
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
        "svg: 3-7",
        "svg: 3-4",
        "svg: 4-10",
        "svg: 4-9",
        "svg: 4-8",
        "svg: 4-7",
        "svg: 4-6",
        "svg: 4-5",
        "svg: 5-19",
        "svg: 5-15",
        "svg: 5-11",
        "svg: 5-10",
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
        "svg: 9-9"
    )

    /**
     * The exclusion set is checked first. "one_big: equal size 4x2" contains an allowed prefix but
     * is still dropped, while "one_big: equal size 2x2" is kept. "svg: 3-8" is in neither table,
     * so it is removed.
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
