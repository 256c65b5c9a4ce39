/*
 * Holds a height and a canvas shift as two immutable integers.
 */
package com.garviria.renrenex.textpicker

class CanvasSpacing(val height: Int, val canvasShift: Int)
