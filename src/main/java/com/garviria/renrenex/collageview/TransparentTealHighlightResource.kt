/*
 * Holds the border width, corner radius and border and fill colors for a highlight.
 */
package com.garviria.renrenex.collageview

data class TransparentTealHighlightResource(val borderWidth: Float,
                                            val cornerRadius: Float,
                                            val borderColor: Int,
                                            val fillColor: Int)
