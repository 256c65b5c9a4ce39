/*
 * Holds four values, with equality, copying and destructuring.
 */
package com.garviria.common

data class Quadruple<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val forth: D
)
