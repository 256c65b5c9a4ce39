/*
 * Widget visibility states; SHOW_AND_HIDE is the one that autoHide resets to NONE.
 */
package com.garviria.renrenex.editor.widget

enum class VisibilityState{
    NONE,
    SHOW,
    SHOW_AND_HIDE
}
