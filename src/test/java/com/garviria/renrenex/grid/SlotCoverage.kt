/*
 * Gives the grid tests a number for gaps and overlaps. init turns each slot into a point test,
 * then walks steps by steps sample points and counts those in no slot and those in two or more. A
 * plain slot is tested against its normalized bounds. An SvgSlot path is parsed into a polygon by
 * flatten, rescaled onto the slot's bounds with the help of boundsOf, and tested by contains with
 * ray crossing. Both results are fractions of all samples, from 0 to 1.
 */
package com.garviria.renrenex.grid

import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.RectF
import com.garviria.renrenex.grid.model.SizeF
import com.garviria.renrenex.grid.model.Slot
import com.garviria.renrenex.grid.model.SvgSlot

/**
 * Samples a grid's slots on a regular lattice of the unit canvas: the share of points no slot
 * holds, and the share that two or more slots hold. An SvgSlot is its path outline (cubic curves
 * flattened), with the path's own bounding box laid onto the slot's normalized bounds.
 */
class SlotCoverage(grid: Grid, steps: Int = 160) {
    val uncovered: Float
    val overlapped: Float

    init {
        // The shapes are built once, so each of the steps² samples reuses the parsed polygons
        // instead of parsing the paths again.
        val shapes = grid.slots.map { shapeOf(it) }
        var empty = 0
        var twice = 0
        for (i in 0 until steps) {
            for (j in 0 until steps) {
                // Off-centre samples, so that seams on round fractions fall between them.
                val x = (i + 0.37f) / steps
                val y = (j + 0.61f) / steps
                when (shapes.count { it(x, y) }) {
                    0 -> empty++
                    1 -> Unit
                    else -> twice++
                }
            }
        }
        // The default of 160 gives 25600 samples, so each sample stands for about 0.004% of the
        // canvas.
        uncovered = empty.toFloat() / (steps * steps)
        overlapped = twice.toFloat() / (steps * steps)
    }

    private fun shapeOf(slot: Slot): (Float, Float) -> Boolean {
        val b = slot.normalizedBounds
        // The rectangle is half-open: left and top are inclusive, right and bottom exclusive. Two
        // slots that share an edge never both claim a sample on it.
        if (slot !is SvgSlot) return { x, y -> x >= b.left && x < b.right && y >= b.top && y < b.bottom }
        val polygon = flatten(slot.path)
        val box = boundsOf(polygon)
        val points = polygon.map { (px, py) ->
            b.left + (px - box.left) / box.width * b.width to b.top + (py - box.top) / box.height * b.height
        }
        return { x, y -> contains(points, x, y) }
    }

    private fun boundsOf(points: List<Pair<Float, Float>>): RectF {
        val xs = points.map { it.first }
        val ys = points.map { it.second }
        // RectF here takes left, top and a size, not right and bottom.
        return RectF(xs.min(), ys.min(), SizeF(xs.max() - xs.min(), ys.max() - ys.min()))
    }

    private fun contains(points: List<Pair<Float, Float>>, x: Float, y: Float): Boolean {
        var inside = false
        var j = points.lastIndex
        for (i in points.indices) {
            val (xi, yi) = points[i]
            val (xj, yj) = points[j]
            // Even-odd rule: inside flips each time the edge from point j to point i crosses the
            // ray going right from (x, y). The first condition also keeps yj − yi nonzero in the
            // division.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }

    /**
     * Tokens are command letters or numbers, and a command stays in force for the numbers after
     * it. Under M or L each number pair adds one point. Under C three pairs make one cubic,
     * sampled at 16 steps. Z adds no point, since contains already closes the polygon. Numbers
     * under any other command, lower-case ones included, raise an error.
     */
    private fun flatten(path: String): List<Pair<Float, Float>> {
        val tokens = Regex("[MLCZmlcz]|-?[0-9.]+(?:e-?[0-9]+)?").findAll(path).map { it.value }.toList()
        val points = mutableListOf<Pair<Float, Float>>()
        var command = 'M'
        var index = 0
        fun number() = tokens[index++].toFloat()
        while (index < tokens.size) {
            val token = tokens[index]
            if (token[0].isLetter()) {
                command = token[0]
                index++
                continue
            }
            when (command) {
                'M', 'L' -> points.add(number() to number())
                'C' -> {
                    // The curve starts at the previous point, so a C with no point before it
                    // throws on points.last().
                    val (x0, y0) = points.last()
                    val c = List(3) { number() to number() }
                    // t runs from 1/16 to 1. t = 0 is the start point, which is already in the
                    // list.
                    for (k in 1..16) {
                        val t = k / 16f
                        val u = 1 - t
                        val x = u * u * u * x0 + 3 * u * u * t * c[0].first + 3 * u * t * t * c[1].first + t * t * t * c[2].first
                        val y = u * u * u * y0 + 3 * u * u * t * c[0].second + 3 * u * t * t * c[1].second + t * t * t * c[2].second
                        points.add(x to y)
                    }
                }
                else -> error("unexpected path command $command in $path")
            }
        }
        return points
    }
}
