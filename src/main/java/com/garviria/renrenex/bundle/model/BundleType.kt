/*
 * Bundle categories, each carrying the name string used to look it up.
 */
package com.garviria.renrenex.bundle.model

enum class BundleType(private val typeName: String) {

    Background("Background"), Sticker("Sticker");

    fun getTypeName(): String {
        return typeName
    }

    companion object {
        /**
         * Matches names exactly and case-sensitively; any other name, such as "background", throws
         * IllegalArgumentException.
         */
        fun fromName(name: String): BundleType =
            when (name) {
                Background.getTypeName() -> Background
                Sticker.getTypeName() -> Sticker
                else -> throw IllegalArgumentException("unknown type: $name")
            }
    }


}
