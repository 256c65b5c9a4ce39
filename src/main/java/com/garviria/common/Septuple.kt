/*
 * Holds seven values; its type parameters lack out, so it is invariant.
 */
package com.garviria.common

data class Septuple<A, B, C, D, E, F, G>(
    val first: A,
    val second: B,
    val third: C,
    val forth: D,
    val fifth: E,
    val sixth: F,
    val seventh: G,
)
