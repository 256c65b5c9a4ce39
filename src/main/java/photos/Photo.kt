/*
 * Models a photo's ids, URLs, pixel size and creation time. It also builds and inspects media URLs
 * made of a fixed prefix followed by the id.
 */
package photos

class Photo(val phototId: String,
            val productUrl: String,
            val baseUrl: String,
            val width: Int,
            val height: Int,
            val creationTime: Long) {
    val mediaUrl: String
        get() = MEDIA_URL_PREFIX + phototId

    companion object {
        private val MEDIA_URL_PREFIX = "google:/media/"

        fun stripMediaPrefix(sourceUrl: String): String {
            return sourceUrl.removePrefix(Photo.MEDIA_URL_PREFIX)
        }

        fun isMediaUrl(sourceUrl: String): Boolean {
            // Finds the prefix anywhere in the string, whereas stripMediaPrefix removes it only
            // from the start.
            return sourceUrl.contains(MEDIA_URL_PREFIX)
        }
    }
}
