/*
 * Holds one fixed set of layout grid names in the "family: name" form and hands it out through a
 * single getter.
 */
package app.layoutfilter

object LayoutKeyRegistry {

    /**
     * Entries are plain strings, so any exact lookup depends on every character. For example,
     * "designer: 1 bottom-left + 1 top-right(dual1)" has no space before the parenthesis.
     * "picwall: scale_to_fit(0)" would still pass a contains test for "picwall: scale_to_fit".
     */
    private val layoutKeys = setOf(
        "designer: 2x1",
        "designer: 1+2",
        "designer: 3x1",
        "svg: 3-11",
        "svg: 3-15",
        "svg: 3-16",
        "designer: 2x2",
        "addition_svg: 2-26",
        "addition_svg: 2-27",
        "designer: 1 bottom-left + 1 top-right(dual1)",
        "designer: 1 bottom-right + 1 top-left(dual2)",
        "addition_svg: 2-21",
        "addition_svg: 2-18",
        "addition_svg: 2-17",
        "addition_svg: 3-30",
        "addition_svg: 3-22",
        "addition_svg: 3-23",
        "addition_svg: 3-27",
        "addition_svg: 3-28",
        "addition_svg: 3-24",
        "addition_svg: 3-25",
        "addition_svg: 3-26",
        "addition_svg: 3-21",
        "addition_svg: 4-40",
        "addition_svg: 4-41",
        "addition_svg: 4-26",
        "addition_svg: 4-28",
        "addition_svg: 4-31",
        "addition_svg: 4-24",
        "addition_svg: 4-39",
        "addition_svg: 4-36",
        "addition_svg: 4-37",
        "addition_svg: 4-38",
        "svg: 3-4",
        "svg: 4-7",
        "svg: 4-10",
        "svg: 4-9",
        "svg: 5-12",
        "one_big: big left-top",
        "svg: 5-10",
        "picwall: scale_to_fit(0)"
    )

    /**
     * Returns the stored set itself. setOf yields a read-only Set, so callers cannot add to it
     * through this type.
     */
    fun getLayoutKeys(): Set<String> = layoutKeys
}
