/*
 * A closed set of manipulation targets: three image regions, none, or a shape identified by its
 * position.
 */
package com.garviria.renrenex.cutout.domain

sealed class ManipulationTarget {
    object Background : ManipulationTarget()
    object Foreground : ManipulationTarget()
    object Whole : ManipulationTarget()
    object None : ManipulationTarget()
    data class Shape(val position: Int) : ManipulationTarget()
}
