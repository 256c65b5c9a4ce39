/*
 * Cutout modes; CutoutStore.canApply decides for each value whether applying is allowed.
 */
package com.garviria.renrenex.cutout.domain

enum class CutoutMode2 {
    SCISSOR, AUTO, SHAPE, CROP
}
