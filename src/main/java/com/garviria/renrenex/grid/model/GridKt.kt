/*
 * Entry points for the builders: algorithm gathers grids, prefixing names made through its grid
 * call, and grid turns slot calls into one Grid.
 */
@file:JvmName("GridKt")

package com.garviria.renrenex.grid.model

fun algorithm(algorithmName: String, block: AlgorithmScope.() -> Unit): List<Grid> {
    val scope = AlgorithmScope(algorithmName).apply(block)
    return scope.export()
}

fun grid(name: String, block: GridCreationScope.() -> Unit): Grid {
    val scope = GridCreationScope().apply(block)
    return Grid(name = name, slots = scope.build())
}
