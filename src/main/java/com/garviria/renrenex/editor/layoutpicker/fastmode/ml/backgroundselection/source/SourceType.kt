/*
 * Chooses which background list is loaded or fetched: colours, patterns or both combined.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.ml.backgroundselection.source

enum class SourceType {
    Color,
    Pattern,
    Both
}
