/*
 * Selects how MaskedImage scales: the whole image, or only the mask's opaque region.
 */
package com.garviria.renrenex.cutout.view

enum class ImageFitMode {
    Fit,
    ResultFit
}
