/*
 * Sealed base pairing a CBRect region with a float clearness score.
 */
package com.garviria.renrenex.imageanalyzer

import com.garviria.common.CBRect

sealed class ClearRegion(val region: CBRect, val clearness: Float)
