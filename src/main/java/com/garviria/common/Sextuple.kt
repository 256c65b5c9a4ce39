/*
 * Holds six values of independent covariant types, printed as a parenthesized tuple.
 */
package com.garviria.common

data class Sextuple<out A, out B, out C, out D, out E, out F> (
    val first: A,
    val second: B,
    val third: C,
    val forth: D,
    val fifth: E,
    val sixth: F
) {
    override fun toString(): String = "($first, $second, $third, $forth, $fifth, $sixth)"
}
