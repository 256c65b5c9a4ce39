package com.garviria.util.android.ext

import android.graphics.PointF
import android.graphics.RectF

/** The smallest rectangle holding every point of the list; an empty list gives an empty rectangle. */
fun List<PointF>.getBoundingRect(): RectF {
    if (isEmpty()) return RectF()
    return RectF(minOf { it.x }, minOf { it.y }, maxOf { it.x }, maxOf { it.y })
}
