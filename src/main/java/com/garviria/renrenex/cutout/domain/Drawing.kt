/*
 * One recorded brush stroke: its path and the brush mode active when it was drawn.
 */
package com.garviria.renrenex.cutout.domain

import android.graphics.Path

data class Drawing(val path: Path, val brushMode: CutoutMode)
