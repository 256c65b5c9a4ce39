/*
 * Pairs a CollageOptionSource with display and toast text; create copies the source's name and
 * leaves toast empty.
 */
package app.layoutpicker

import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource

data class GeneratorUiModel(
        val name: String,
        val generator: CollageOptionSource,
        val toast: String = ""
) {
    companion object {
        fun create(generator: CollageOptionSource) =
                GeneratorUiModel(generator.name, generator)
    }
}
