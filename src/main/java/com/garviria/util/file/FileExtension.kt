package com.garviria.util.file

/**
 * File extensions known to the app.
 */
enum class FileExtension {
    /**
     * Names are matched as path suffixes, so Jpeg and Jpg are separate entries.
     */
    Jpeg,
    Jpg,
    Webp,
    Png,
    Gif,
    Mp4,
    Json,
    Txt,
    Heic;

    /**
     * Checks if a path ends with this file extension (case-insensitive).
     */
    fun matchesPath(path: String?): Boolean =
        path?.endsWith(".$name", ignoreCase = true) == true
}
