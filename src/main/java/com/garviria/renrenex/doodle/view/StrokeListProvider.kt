/*
 * Returns a new, unshared, empty stroke list on each call.
 */
package com.garviria.renrenex.doodle.view

import app.brush.Stroke

internal object StrokeListProvider : () -> ArrayList<Stroke> {
    override fun invoke(): ArrayList<Stroke> {
        return ArrayList()
    }
}
