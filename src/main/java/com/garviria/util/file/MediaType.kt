/*
 * Ties each supported media type to its MIME type and FileExtension, and maps a bare extension
 * string back to a type. The lookup ignores case, and Jpg and Jpeg both resolve to Jpeg, whose
 * extension is always Jpeg.
 */
package com.garviria.util.file

import java.util.Locale

enum class MediaType(
    val mimeType: String,
    val extension: FileExtension,
) {
    Jpeg(
        mimeType = "image/jpeg",
        extension = FileExtension.Jpeg,
    ),
    Png(
        mimeType = "image/png",
        extension = FileExtension.Png,
    ),
    Heic(
        mimeType = "image/heic",
        extension = FileExtension.Heic,
    ),
    Gif(
        mimeType = "image/gif",
        extension = FileExtension.Gif,
    ),
    Webp(
        mimeType = "image/webp",
        extension = FileExtension.Webp,
    ),
    Mp4(
        mimeType = "video/mp4",
        extension = FileExtension.Mp4,
    ),
    Txt(
        mimeType = "text/plain",
        extension = FileExtension.Txt,
    ),
    Json(
        mimeType = "application/json",
        extension = FileExtension.Json,
    ),
    ;

    companion object Lookup {
        /**
         * Expects the extension without a dot: "PNG" gives Png, but ".png" throws. Webp and Heic
         * have no branch here, so like any unknown extension they throw IllegalStateException
         * through error.
         */
        fun fromExtension(ext: String): MediaType {
            return when (ext.lowercase(Locale.getDefault())) {
                FileExtension.Jpg.name.lowercase(),
                FileExtension.Jpeg.name.lowercase(),
                    -> Jpeg

                FileExtension.Png.name.lowercase()  -> Png
                FileExtension.Gif.name.lowercase()  -> Gif
                FileExtension.Mp4.name.lowercase()  -> Mp4
                FileExtension.Txt.name.lowercase()  -> Txt
                FileExtension.Json.name.lowercase() -> Json
                else                       -> error(
                    "Cannot recognize ext: $ext",
                )
            }
        }
    }

    /**
     * Webp counts as an image here, while Heic, Mp4, Txt and Json do not.
     */
    fun isImage() = this == Jpeg || this == Png || this == Gif || this == Webp

    fun isJpegOrPng() = this == Jpeg || this == Png
}
