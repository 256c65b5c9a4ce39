/*
 * A point with whole-number coordinates; CBPointF is its float counterpart.
 */
package com.garviria.common

data class CBPoint(val x: Int, val y: Int)
