/*
 * Builds the SQL selection string for media store queries. The string combines a preset media type
 * filter, optional GIF and WebP exclusions on the MIME type, and an optional bucket filter. A
 * companion preset is chained through withAlbum and the excluding setters, each of which mutates
 * and returns the same builder; build() then joins the pieces. An album other than
 * PhotoSourceKeys.allSource adds one "?" placeholder, so the caller must pass exactly one
 * selection argument, the album id.
 */
package photopicker

import android.provider.MediaStore
import app.photosource.PhotoSourceKeys

/**
 * Builds the selection clause for media store queries.
 */
class MediaQueryBuilder private constructor(
        /**
         * Query for media types
         */
        private val typeSelection: String
) {
    companion object Presets {

        /**
         * Query on photos and videos
         */
        fun mediaAll(): MediaQueryBuilder {
            // The type OR is wrapped in parentheses so the webm exclusion applies to both images
            // and videos.
            return MediaQueryBuilder("(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR " +
                    "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}) " +
                    "AND ${MediaStore.MediaColumns.MIME_TYPE} <> 'video/webm'")
        }

        /**
         * Query on photos
         */
        fun photos(): MediaQueryBuilder {
            return MediaQueryBuilder("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} ")
        }

        /**
         * Query on videos
         */
        fun videos(): MediaQueryBuilder {
            return MediaQueryBuilder("(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO})")
        }
    }

    /**
     * The default of allSource means no bucket filter and no placeholder.
     */
    private var albumId: String = PhotoSourceKeys.allSource

    fun withAlbum(albumId: String): MediaQueryBuilder {
        this.albumId = albumId
        return this
    }

    private var excludeGif: Boolean = false

    fun excludingGif(exclude: Boolean): MediaQueryBuilder {
        excludeGif = exclude
        return this
    }

    private var excludeWebp: Boolean = false

    fun excludingWebp(exclude: Boolean): MediaQueryBuilder {
        excludeWebp = exclude
        return this
    }

    fun build(): String {
        // begin query
        val MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE
        // Example: photos(), excluding GIF, album "42" gives "(MEDIA_TYPE = IMAGE  AND MIME_TYPE
        // <> 'image/gif') AND BUCKET_ID = ? ".
        var query = "($typeSelection"

        // filter based on exclusion
        if (excludeGif) {
            query += " AND $MIME_TYPE <> 'image/gif'"
        }
        if (excludeWebp) {
            query += " AND $MIME_TYPE <> 'image/webp'"
        }

        // close query
        query += ")"

        // media source selection or all
        val BUCKET_ID = MediaStore.MediaColumns.BUCKET_ID
        // The album id itself never enters the string; only a placeholder does, and its value goes
        // in the selection arguments.
        if (albumId != PhotoSourceKeys.allSource) {
            query += " AND $BUCKET_ID = ? "
        }

        return query
    }
}
