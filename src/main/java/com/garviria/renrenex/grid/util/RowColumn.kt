package com.garviria.renrenex.grid.util

/**
 * A block of cells, row rows by column columns. Mutable: findProductSumPair fills it in place.
 */
data class RowColumn(
    var row: Int,
    var column: Int
) {
    fun updateTo(other: RowColumn) {
        row = other.row
        column = other.column
    }

    fun swap() {
        val oldRow = row
        row = column
        column = oldRow
    }
}
