/*
 * Holds a model file, its input width and height, and whether to use the GPU.
 */
package segmentation

import java.io.File

open class ImageModelConfig(
    val file: File,
    val imageWidth: Int,
    val imageHeight: Int,
    val withGPU: Boolean
)
