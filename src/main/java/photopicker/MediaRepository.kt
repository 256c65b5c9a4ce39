/*
 * Runs media store queries for the picker and checks whether a single uri still matches the picker
 * filters. observeMedia wraps queryByType in a Single, and queryByType dispatches on QueryType to
 * one of three query functions. Each of these builds its selection with MediaQueryBuilder and its
 * arguments with queryArgsForMediaQuery from the same album id, so placeholders and arguments line
 * up. All three share mediaProjection, MEDIA_URI and SORT_ORDER. The returned Cursor is not closed
 * here, so the subscriber owns it; its rows are meant for mediaFromCursor, which reads the
 * mediaProjection columns.
 */
package photopicker

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.photosource.PhotoSourceKeys
import com.garviria.renrenex.photopicker.repository.QueryType
import com.garviria.util.android.AppHolder
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single

object MediaRepository {

    private fun queryByType(queryType: QueryType,
                            contentResolver: ContentResolver,
                            albumId: String,
                            excludeGif: Boolean,
                            excludeWebp: Boolean): Cursor {
        val cursor = when (queryType) {

            QueryType.MEDIA -> {
                queryMedia(contentResolver, albumId, excludeGif, excludeWebp)
            }
            QueryType.VIDEO -> {
                // Video queries take no GIF or WebP flags, because those exclusions only match
                // image MIME types.
                queryVideos(contentResolver, albumId)
            }
            QueryType.PHOTO -> {
                queryPhotos(contentResolver, albumId, excludeGif, excludeWebp)
            }
        }
        // A null cursor from the resolver becomes a RuntimeException, which reaches observeMedia's
        // subscriber as the Single's error.
        return cursor ?: throw RuntimeException("Cannot query medias in album: $albumId")
    }

    private fun queryVideos(contentResolver: ContentResolver, albumId: String): Cursor? {
        val selectionArgs = queryArgsForMediaQuery(albumId)
        val selection = MediaQueryBuilder.Presets.videos().withAlbum(albumId).build()

        return contentResolver.query(MEDIA_URI, mediaProjection, selection, selectionArgs,
                SORT_ORDER)
    }

    private fun queryPhotos(contentResolver: ContentResolver, albumId: String, excludeGif: Boolean, excludeWebp: Boolean): Cursor? {
        val selectionArgs = queryArgsForMediaQuery(albumId)
        val selection = MediaQueryBuilder.Presets
                .photos()
                .withAlbum(albumId)
                .excludingGif(excludeGif)
                .excludingWebp(excludeWebp)
                .build()

        return contentResolver.query(MEDIA_URI, mediaProjection, selection, selectionArgs, SORT_ORDER)
    }

    /**
     * Query for images and videos
     */
    private fun queryMedia(contentResolver: ContentResolver, albumId: String, excludeGif: Boolean, excludeWebp: Boolean): Cursor? {
        val selectionArgs = queryArgsForMediaQuery(albumId)
        val selection = MediaQueryBuilder.Presets
                .mediaAll()
                .withAlbum(albumId)
                .excludingGif(excludeGif)
                .excludingWebp(excludeWebp)
                .build()

        return contentResolver.query(MEDIA_URI, mediaProjection, selection, selectionArgs, SORT_ORDER)
    }


    /**
     * These columns cover every name that mediaFromCursor and its helpers read, so adding a read
     * there means adding the column here.
     */
    private val mediaProjection: Array<String> = arrayOf(MediaStore.Files.FileColumns._ID,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Images.ImageColumns.DATA)

    val albumProjection: Array<String> = arrayOf(MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE)

    /**
     * Selection arguments for the album filter.
     */
    private fun queryArgsForMediaQuery(mediaSourceId: String): Array<String> {
        // For allSource, the empty array matches the builder adding no placeholder. Any other id
        // gives one argument for its single "?".
        return if (mediaSourceId == PhotoSourceKeys.allSource) {
            arrayOf()
        } else {
            arrayOf(mediaSourceId)
        }
    }

    /**
     * Newest added media come first, and DATE_TAKEN orders rows that share the same DATE_ADDED.
     */
    private val SORT_ORDER = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC, ${MediaStore.Images.Media.DATE_TAKEN} DESC"

    /**
     * This is a getter, so the uri is fetched from AppHolder on every query rather than cached.
     */
    private val MEDIA_URI: Uri
        get() = AppHolder.uriProvider.getUri()


    /**
     * Check the existence of media by uri
     */
    fun existsForUri(contentResolver: ContentResolver, uri: Uri, excludeGif: Boolean,
                     excludeWebp: Boolean): Boolean {
        val projection = arrayOf(MediaStore.Files.FileColumns._ID)

        // Without withAlbum the builder adds no bucket placeholder, so the appended _ID "?" is the
        // only one and matches the single argument.
        val selection = MediaQueryBuilder.Presets
                .mediaAll()
                .excludingGif(excludeGif)
                .excludingWebp(excludeWebp)
                .build()+ " AND ${MediaStore.Files.FileColumns._ID} = ?"

        // The row id is taken from the uri's last segment; a uri ending in /123 matches _ID 123.
        val selectionArgs = arrayOf(uri.lastPathSegment)

        val cursor = contentResolver.query(MEDIA_URI, projection, selection, selectionArgs, null)

        // use closes the cursor after counting, and a null cursor counts as not found.
        return (cursor?.use { it.count } ?: 0) > 0
    }

    fun observeMedia(
            contentResolver: ContentResolver,
            albumId: String,
            excludeGif: Boolean,
            excludeWebp: Boolean,
            queryType: QueryType
    ): Single<Cursor> {

        // fromCallable defers the query until subscription, and each subscription runs a fresh
        // query.
        return Single.fromCallable { queryByType(queryType, contentResolver, albumId, excludeGif, excludeWebp) }
                .subscribeIoSingle()
    }
}
