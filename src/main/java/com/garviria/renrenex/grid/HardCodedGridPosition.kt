/*
 * Pairs a grid name with the list index that grid must be moved to.
 */
package com.garviria.renrenex.grid

internal data class HardCodedGridPosition(val name: String, val index: Int)
