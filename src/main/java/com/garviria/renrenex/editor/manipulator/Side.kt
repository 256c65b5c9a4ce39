/*
 * Four sides; LEFT and RIGHT are flagged isHorizontal, TOP and BOTTOM isVertical.
 */
package com.garviria.renrenex.editor.manipulator

enum class Side(val isHorizontal: Boolean, val isVertical: Boolean) {
    LEFT(true, false),
    TOP(false, true),
    BOTTOM(false, true),
    RIGHT(true, false)
}
