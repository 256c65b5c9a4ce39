/*
 * Callbacks for a scrap animation's start, per-frame transform and completion.
 */
package com.garviria.renrenex.collageview

import android.graphics.Matrix

interface ScrapAnimationListener {

    fun onStart()

    fun onFrame(matrix: Matrix, alpha: Float)

    fun onComplete()

}
