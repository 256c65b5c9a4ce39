/*
 * Where something sits: one of four edges, or the centre.
 */
package com.garviria.common

enum class CBAlignment {
    Left,
    Top,
    Right,
    Bottom,
    Center
}
