package com.garviria.renrenex.touch

import com.garviria.common.CBPointF

/**
 * Equality also compares targets, which default to an empty list.
 */
data class CTouch(
    val id: Int,
    val point: CBPointF,
    val targets: List<CTouchTarget> = emptyList()
)
