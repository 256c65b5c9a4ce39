/*
 * Two menu styles: a context menu and a mini adder.
 */
package com.garviria.renrenex.editor.menu

enum class MenuStyle {
    CONTEXT,
    MINI_ADDER,
}
