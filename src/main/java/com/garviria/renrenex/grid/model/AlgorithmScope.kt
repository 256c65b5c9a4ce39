package com.garviria.renrenex.grid.model

/**
 * Collects grids for one algorithm; grids built through grid() get the algorithm name as a prefix.
 */
class AlgorithmScope(
    private val algorithmName: String
) {
    private val grids = mutableListOf<Grid>()
    fun add(grid: Grid) {
        grids.add(grid)
    }

    fun addAll(grids: List<Grid>) {
        this.grids.addAll(grids)
    }

    fun export(): List<Grid> {
        // Returns the backing list itself, so grids added later also appear in it.
        return grids
    }

    fun grid(name: String, block: GridCreationScope.() -> Unit) {
        // Qualified so the top-level builder is used instead of this member.
        val grid = com.garviria.renrenex.grid.model.grid("$algorithmName: $name", block)
        grids.add(grid)
    }
}
