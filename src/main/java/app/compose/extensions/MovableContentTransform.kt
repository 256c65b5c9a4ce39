package app.compose.extensions

import androidx.compose.ui.geometry.Offset

/**
 * MovableContent 的變換：縮放、位移與旋轉。
 */
data class MovableContentTransform(
    val scale: Float,
    val offset: Offset,
    val rotation: Float
)
