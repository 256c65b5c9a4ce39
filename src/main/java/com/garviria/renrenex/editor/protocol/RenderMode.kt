/*
 * Names the render purposes a caller can choose between; the enum holds no data.
 */
package com.garviria.renrenex.editor.protocol

enum class RenderMode {
    Export,
    Preview,
    Default
}
