/*
 * Text and its display settings, including max lines, autosize cap and parent-sizing flags.
 */
package cta.style

data class TextData(
    val text: String,
    val textStyle: Int,
    val textColor: Int,
    val textGravity: Int,
    val maxLines: Int,
    val autoSizeMaxTextSize: Int,
    val adjustParentWidthToText: Boolean,
    val adjustParentHeightToText: Boolean
)
