/*
 * Screen pages; pageState starts on Main, and Brush gates combinedFlag.
 */
package com.garviria.renrenex.cutout.domain

enum class CutoutPage {
    Main, AutoOptions, Brush, Crop
}
