/*
 * Gives FrameModel a copy that keeps its center, base size and four edges, except for any passed
 * by name.
 */
package com.garviria.renrenex.model.gson

fun FrameModel.copy(
    x: Float = centerX,
    y: Float = centerY,
    width: Float = baseWidth,
    height: Float = baseHeight,
    alignTop: Float = top,
    alignBottom: Float = bottom,
    alignLeft: Float = left,
    alignRight: Float = right
) = FrameModel(x, y, width, height, alignTop, alignBottom, alignLeft, alignRight)
