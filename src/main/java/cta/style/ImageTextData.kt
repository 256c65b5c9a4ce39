/*
 * Image resource, width, tint and side, plus its text, spacing and alignment.
 */
package cta.style

data class ImageTextData(
    val imageResId: Int,
    val imageWidth: Int,
    val imageTint: Int,
    val imagePosition: IconPosition,
    val textData: TextData,
    val spacing: Int,
    val packedPosition: Alignment
)
