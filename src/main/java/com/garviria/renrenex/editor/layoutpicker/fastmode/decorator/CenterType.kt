/*
 * Three choices of center: the canvas, the scrap group, or a default.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

enum class CenterType {
    CanvasCenter,
    ScrapGroupCenter,
    Default
}
