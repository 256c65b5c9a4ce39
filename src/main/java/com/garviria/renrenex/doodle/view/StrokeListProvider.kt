package com.garviria.renrenex.doodle.view

import app.brush.Path2

/**
 * Each call returns a new empty list, so callers never share stroke storage.
 */
internal object StrokeListProvider : () -> ArrayList<Path2> {
    override fun invoke(): ArrayList<Path2> {
        return ArrayList()
    }
}
