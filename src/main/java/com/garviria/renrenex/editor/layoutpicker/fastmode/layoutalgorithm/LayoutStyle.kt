/*
 * Picks a fixed row axis, X or Y, or Auto to derive one from the canvas and photo shapes.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

enum class LayoutStyle {
    X,
    Y,
    Auto
}
