/*
 * Returns a new default Paint on each call, so no instance is shared.
 */
package com.garviria.renrenex.doodle.view

import android.graphics.Paint

internal object DefaultPaintProvider : () -> Paint {
    override fun invoke(): Paint {
        return Paint()
    }
}
