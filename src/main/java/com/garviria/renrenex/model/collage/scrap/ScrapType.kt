/*
 * Names each kind of scrap by a string type name and maps a scrap object to its kind.
 */
package com.garviria.renrenex.model.collage.scrap

enum class ScrapType(val typeName: String) {
    PHOTO("photo"),
    VIDEO("video"),
    STICKER("sticker"),
    SLIDESHOW("slideshow"),
    DOODLE("doodle"),
    TEXT("text");

    val value: String
        get() = typeName

    companion object {
        /**
         * Stickers are image scraps with isSticker set. Any class not listed yields null, and
         * SLIDESHOW is never returned here.
         */
        fun fromScrap(scrap: BaseScrapModel) : ScrapType? {
            return when(scrap) {
                is ImageScrapModel -> if (scrap.isSticker) STICKER else PHOTO
                is VideoScrapModel -> VIDEO
                is PCSketchScrapModel -> DOODLE
                is TextScrapModel -> TEXT
                else -> null
            }
        }
    }
}
