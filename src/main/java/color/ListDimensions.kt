package color

/**
 * The column count reads only the first row and gives 0 for an empty grid.
 */
fun List<List<LCHColor>>.rowCount() = size
fun List<List<LCHColor>>.columnCount(): Int {
    return when {
        isEmpty() -> 0
        else -> get(0).size
    }
}
