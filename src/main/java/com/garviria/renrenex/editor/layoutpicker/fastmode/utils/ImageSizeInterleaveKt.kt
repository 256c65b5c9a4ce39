package com.garviria.renrenex.editor.layoutpicker.fastmode.utils

import com.garviria.common.CBSize

/**
 * Interleaves image sizes from both ends of the list: first, last, second, second-to-last...
 * For an odd count the middle item comes last.
 *
 * @return A pair of reordered image sizes and their original indices for scraps reordering
 */
internal fun interleaveOrder(imageSizes: List<CBSize>): Pair<List<CBSize>, List<Int>> {
  val interleavedImageSizes = mutableListOf<CBSize>()
  val originalIndices = mutableListOf<Int>()

  // Example: sizes a,b,c,d,e give a,e,b,d,c with indices 0,4,1,3,2. An empty list yields two empty
  // lists.
  for(i in 0 until imageSizes.size / 2) {
    interleavedImageSizes.add(imageSizes[i])
    interleavedImageSizes.add(imageSizes[imageSizes.size - i - 1])
    originalIndices.add(i)
    originalIndices.add(imageSizes.size - i - 1)
  }

  if (imageSizes.size % 2 == 1) {
    // For five items, (5 - 1) / 2 = 2 picks the middle index.
    val center = (imageSizes.size - 1) / 2
    interleavedImageSizes.add(imageSizes[center])
    originalIndices.add(center)
  }

  return interleavedImageSizes to originalIndices
}

/**
 * Orders image sizes by aspect ratio, narrowest first; equal ratios keep their input order.
 *
 * @return A pair of sorted image sizes and their original indices for scraps reordering
 */
internal fun sortImageSizes(imageSizes: List<CBSize>): Pair<List<CBSize>, List<Int>> {
  val originalIndices = imageSizes.indices.sortedBy { imageSizes[it].getAspectRatio() }
  return originalIndices.map { imageSizes[it] } to originalIndices
}
