package com.garviria.common

/**
 * A crop of an image, as a rect in fractions of the image size.
 */
data class CBCrop(val rect: CBRectF)
