package com.garviria.typeface.source

/**
 * The font file types a downloaded font bundle may hold.
 */
class FontExtension private constructor(private val extensions: Set<String>) {

    /** True when the path ends with one of the font file extensions, in any case. */
    fun isFileExtensionValid(path: String): Boolean =
        path.substringAfterLast('.', "").lowercase() in extensions

    companion object {
        val instance = FontExtension(setOf("ttf", "otf"))
    }
}
