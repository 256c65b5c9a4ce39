package com.garviria.renrenex.photopicker.repository

import android.annotation.SuppressLint
import android.database.Cursor
import android.content.Context
import android.net.Uri
import androidx.annotation.CheckResult
import app.photosource.PhotoSourceKeys
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.Album
import com.garviria.util.android.AppHolder
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.recordException
import com.garviria.util.media.MediaStoreTable
import com.garviria.util.rxutil.subscribeIoSingle
import io.reactivex.Single
import photopicker.MediaQueryBuilder
import photopicker.MediaRepository

/**
 * Class that handles querying for albums from the
 * device's MediaStore.
 *
 *
 * This Repository type 會在 constructor 建立時而不是 query 時取得 ContentResolver
 */
class AlbumRepository(private val context: Context) {
    private val contentResolver = context.contentResolver

    private fun createAllAlbum(thumbnailPath: String): Album {
        return Album(
            id = PhotoSourceKeys.allSource,
            title = context.getString(R.string.grid_all_album_title),
            thumbnailPath = thumbnailPath
        )
    }

    /**
     * Queries for every [Album] on the device
     * Will ignore albums that do not have a cover
     * image set to display
     *
     * @return List<Album>
     */
    @SuppressLint("Range")
    private fun queryAlbums(builder: MediaQueryBuilder): List<Album> {
        val albums = mutableListOf<Album>()
        val albumIds = HashSet<String>()

        var cursor: Cursor? = null

        try {
            cursor = contentResolver.query(
                AppHolder.uriProvider.getUri(),
                MediaRepository.albumProjection,
                builder.build(),
                /* selectionArgs = */null,
                /* sortOrder = */"bucket_display_name, date_added DESC",
            )

            // No albums found
            if (cursor == null || cursor.count == 0) {
                // No rows means an empty list with no "all" entry.
                return albums
            }

            // Something went wrong
            if (!cursor.moveToFirst()) {
                recordException(
                    NullPointerException("Cannot move to first, cursor=$cursor")
                )
                return albums
            }

            var invalidAlbum = 0

            val albumIdIndex = cursor.getColumnIndexOrThrow("bucket_id")
            val albumTitleIndex = cursor.getColumnIndexOrThrow("bucket_display_name")

            do {
                // A throwing row has already marked its bucket as seen, so that album is dropped
                // rather than retried.
                try {
                    // Get the current album ID, if already exists, skip to the next one
                    val currentAlbumId = cursor.getString(albumIdIndex)
                    if (albumIds.contains(currentAlbumId)) {
                        // In a do-while, continue still runs moveToNext, so duplicate rows are
                        // skipped without looping forever.
                        continue
                    }
                    // The id is recorded before validation, so an invalid bucket is counted once
                    // and its later rows are skipped too.
                    albumIds.add(currentAlbumId)

                    val albumTitle = cursor.getString(albumTitleIndex)
                    val albumThumbnail = MediaStoreTable.FILE[cursor]

                    if (currentAlbumId.isNullOrEmpty() ||
                        albumTitle.isNullOrEmpty() || albumThumbnail == null
                    ) {
                        // The album is not currently set to properly display in a list
                        invalidAlbum++
                    } else {
                        albums.add(
                            Album(
                                id = currentAlbumId,
                                title = albumTitle,
                                thumbnailPath = albumThumbnail.toString(),
                            )
                        )
                    }

                } catch (exception: Throwable) {
                    // The SELECT returned some unexpected (null) value,
                    // record it and go on with the next row
                    recordException(exception)
                }
            } while (cursor.moveToNext())

            // A few invalid buckets are tolerated; more than two are reported as an error.
            if (invalidAlbum > 2) {
                val message = "$invalidAlbum empty album detected"
                recordException(DebugException(message), Logger.Level.ERROR, null)
            }

        } catch (exception: Throwable) {
            recordException(exception)
        } finally {
            // This runs on every path, including the early returns above.
            cursor?.close()
        }

        // The "all" entry goes first and uses the thumbnail of the first album in title order; it
        // is added only when at least one album is valid.
        albums.getOrNull(0)?.thumbnailPath?.let { firstAlbumPath ->
            albums.add(0, createAllAlbum(firstAlbumPath))
        }

        return albums
    }

    fun isValidMedia(
        url: String,
        excludeGif: Boolean,
        excludeWebp: Boolean,
    ): Boolean {
        val contentUri = Uri.parse(url)
        return MediaRepository
            .existsForUri(context.contentResolver, contentUri, excludeGif, excludeWebp)
    }

    @CheckResult
    fun getAlbums(builder: MediaQueryBuilder): Single<List<Album>> {
        // The query runs on the IO scheduler again for each subscription.
        return Single
            .fromCallable { queryAlbums(builder) }
            .subscribeIoSingle()
    }

    companion object
}
