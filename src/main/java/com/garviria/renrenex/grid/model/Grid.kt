/*
 * Holds a named list of slots and can build an evenly spaced grid in coordinates where the whole
 * layout spans 0 to 1 on each axis.
 */
package com.garviria.renrenex.grid.model

data class Grid(
    val id: Long? = null,
    val name: String?,
    val slots: List<Slot>,
    val isVip: Boolean = false,
) {
    companion object {
        fun createByColsRows(name: String, cols: Int, rows: Int): Grid {
            val width = 1f / cols
            val height = 1f / rows
            val size = SizeF(width, height)

            // Cells are made row by row, left to right, and the counter numbers them in that
            // order; with cols 2 and rows 3 each cell is 0.5 by 1/3, and row 1, column 1 sits at
            // (0.5, 1/3) with value 3.
            var label = 0
            val slots = (0 until rows).flatMap { rowIndex ->
                (0 until cols).map { colIndex ->
                    RectSlot(
                        RectF(
                            colIndex * width,
                            rowIndex * height,
                            size
                        ),
                        0,
                        label++,
                    )
                }
            }

            return Grid(name = name, slots = slots)
        }
    }

    val svgSlot
        get() = slots.filterIsInstance(SvgSlot::class.java)

    fun hasSvgSlots(): Boolean = slots.any { it is SvgSlot }
}
