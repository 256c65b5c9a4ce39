/*
 * Lists the four kinds of layout that the picker distinguishes.
 */
package com.garviria.renrenex.editor.layoutpicker.domain

enum class LayoutType {
    Auto, Grid, CanvasSize, Template
}
