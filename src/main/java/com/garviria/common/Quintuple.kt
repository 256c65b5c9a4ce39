/*
 * Holds five values, with equality, copying and destructuring.
 */
package com.garviria.common

data class Quintuple<out A, out B, out C, out D, out E>(
    val first: A,
    val second: B,
    val third: C,
    val forth: D,
    val fifth: E
)
