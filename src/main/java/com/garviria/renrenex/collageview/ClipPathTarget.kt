/*
 * Receives a slot clip path, possibly null.
 */
package com.garviria.renrenex.collageview

import android.graphics.Path

interface ClipPathTarget {
    fun setSlotClipPath(path: Path?)
}
