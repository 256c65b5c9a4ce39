/*
 * Names the direction along which the two photo rows of a symmetric layout run.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

enum class Axis {
    X,
    Y;
}
