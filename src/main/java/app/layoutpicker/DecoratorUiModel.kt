/*
 * Pairs a display name with a collage processor and optional toast text.
 */
package app.layoutpicker

import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor

data class DecoratorUiModel(
    val name: String,
    val decorator: CollageProcessor,
    val toast: String = ""
)
