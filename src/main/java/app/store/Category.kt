/*
 * Holds a store category as a key and a display name, mapped by Gson, with value equality on both
 * fields. The companion keeps four preset categories as shared instances and resolves a key string
 * back to one of them.
 */
package app.store

import com.google.gson.annotations.SerializedName

class Category(
    @SerializedName("key") val key: String,
    @SerializedName("name") val name: String
) {
    /**
     * Compares key and name, so a category with a preset's key but a different name is not equal
     * to that preset.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Category) return false
        if (key != other.key) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "Category(key=$key, name=$name)"
    }

    /**
     * The presets are created once when the companion loads, and each getter returns that same
     * instance.
     */
    companion object {
        private val allStickersCategory = Category("all-sticker-packs", "AllStickers")
        private val allBackgroundsCategory = Category("all-background-packs", "AllBackgrounds")
        private val allFontsCategory = Category("all-font-packs", "AllFonts")
        private val popularCategory = Category("popular", "popular")
        val allStickers get() = allStickersCategory

        val allBackgrounds get() = allBackgroundsCategory

        val allFonts get() = allFontsCategory

        val popular get() = popularCategory

        /**
         * Matches the four preset keys and returns the shared instance, so fromKey("popular") is
         * the same object as popular; any other key throws IllegalArgumentException.
         */
        fun fromKey(key: String): Category {
            return when (key) {
                allStickers.key -> allStickers
                allBackgrounds.key -> allBackgrounds
                popular.key -> popular
                allFonts.key -> allFonts
                else -> throw IllegalArgumentException("unknown key: $key")
            }
        }
    }
}
