/*
 * Picker modes: adding new text or curving existing text.
 */
package com.garviria.renrenex.editor.pickers

enum class TextPickerMode {
    AddNewText,
    
    CurveText
}
