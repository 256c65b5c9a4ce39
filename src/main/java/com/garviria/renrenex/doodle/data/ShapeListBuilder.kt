package com.garviria.renrenex.doodle.data

import app.brush.Shape
import app.brush.Stroke

/**
 * Builds the doodle screen's brushes: one pen per added colour, then the eraser last.
 */
class ShapeListBuilder {

    private val shapes = ArrayList<Shape>()

    fun start(): ShapeListBuilder {
        shapes.clear()
        return this
    }

    fun add(color: Int): ShapeListBuilder {
        shapes.add(Brush(color, false))
        return this
    }

    fun build(): List<Shape> = shapes + Brush(NO_COLOR, true)

    /**
     * A brush of one colour (its sides) and the last width it was scaled to; its fill is a new
     * empty stroke of that colour and width, an eraser stroke for the eraser.
     */
    private class Brush(private val color: Int, private val eraser: Boolean) : Shape {
        private var width = 0f

        override fun isClosed() = eraser

        override fun scaled(depth: Float): Shape {
            width = depth
            return this
        }

        override fun getFill(): Stroke = (if (eraser) EraserStroke() else PenStroke()).subPath(color).withScale(width)

        override fun getSides() = color
    }

    companion object {
        const val NO_COLOR = 0
    }
}
