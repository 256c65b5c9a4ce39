/*
 * Bundles the initial slider offset and both bar offsets for setVideo.
 */
package com.garviria.renrenex.teldario.trimmer

data class InitSetting(
        val sliderOffset: Float,
        val leftBarOffset: Float,
        val rightBarOffset: Float)
