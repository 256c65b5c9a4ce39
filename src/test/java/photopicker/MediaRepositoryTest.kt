package photopicker

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore.Files.FileColumns
import android.provider.MediaStore.MediaColumns
import com.garviria.renrenex.photopicker.repository.QueryType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The picker lists the device's media from MediaStore by album (bucket), by kind, and without the
 * excluded formats, newest first. MediaStore is a content provider with authority "media"; the
 * test puts one in its place that answers queries from an SQLite table with MediaStore's columns.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaRepositoryTest {

    class DeviceMedia : ContentProvider() {
        /**
         * Passing null to SQLiteDatabase.create gives an in-memory database that is gone once
         * closed. The columns carry MediaStore's names, so the repository's selection and sort
         * order can run against them.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL(
                "CREATE TABLE files (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT, " +
                    "media_type INTEGER, mime_type TEXT, width INTEGER, height INTEGER, orientation INTEGER, " +
                    "duration INTEGER, _data TEXT, date_added INTEGER, datetaken INTEGER)"
            )
        }

        override fun onCreate() = true
        override fun shutdown() = db.close()
        override fun getType(uri: Uri): String? = null
        /**
         * db.insert returns the new row id, and that id is appended to the given URI.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? =
            Uri.withAppendedPath(uri, db.insert("files", null, values).toString())
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
        /**
         * The URI is ignored, and projection, selection, arguments and sort order go straight to
         * SQLite. So the repository's own query alone decides which rows come back and in what
         * order.
         */
        override fun query(
            uri: Uri, projection: Array<out String>?, selection: String?,
            selectionArgs: Array<out String>?, sortOrder: String?
        ): Cursor = db.query("files", projection, selection, selectionArgs, null, null, sortOrder)
    }

    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    /**
     * Creates the provider and registers it for the authority "media" in the test's content
     * resolver.
     */
    private val provider = Robolectric.setupContentProvider(DeviceMedia::class.java, "media")

    /**
     * Closes the in-memory database after each test, so no rows carry over.
     */
    @After
    fun close() = provider.shutdown()

    /**
     * Every row is 800×600, and its display name is the bucket upper-cased. Orientation, duration,
     * data path and date taken stay null.
     */
    private fun add(id: Long, bucket: String, type: Int, mime: String, added: Long) {
        provider.insert(Uri.parse("content://media/external/file"), ContentValues().apply {
            put(FileColumns._ID, id)
            put(MediaColumns.BUCKET_ID, bucket)
            put(MediaColumns.BUCKET_DISPLAY_NAME, bucket.uppercase())
            put(FileColumns.MEDIA_TYPE, type)
            put(MediaColumns.MIME_TYPE, mime)
            put(MediaColumns.WIDTH, 800)
            put(MediaColumns.HEIGHT, 600)
            put(FileColumns.DATE_ADDED, added)
        })
    }

    /**
     * use closes the cursor once read. generateSequence ends at the first null, which is when
     * moveToNext returns false.
     */
    private fun ids(albumId: String, queryType: QueryType, excludeGif: Boolean = false, excludeWebp: Boolean = false) =
        MediaRepository.observeMedia(resolver, albumId, excludeGif, excludeWebp, queryType)
            .blockingGet()
            .use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getLong(0) else null }.toList() }

    @Test
    fun mediaAreListedByAlbumAndKindWithoutExcludedFormatsNewestFirst() {
        val image = FileColumns.MEDIA_TYPE_IMAGE
        val video = FileColumns.MEDIA_TYPE_VIDEO
        add(1, "camera", image, "image/jpeg", added = 10)
        add(2, "camera", image, "image/gif", added = 20)
        add(3, "camera", video, "video/mp4", added = 30)
        add(4, "screenshots", image, "image/webp", added = 40)
        add(5, "screenshots", image, "image/png", added = 50)
        add(6, "camera", video, "video/webm", added = 60)

        // The camera photos are 1 (jpeg, added 10) and 2 (gif, added 20), so newest first gives
        // [2, 1]. The videos 3 and 6 are left out.
        assertEquals(listOf(2L, 1L), ids("camera", QueryType.PHOTO))
        // With GIFs excluded, only the jpeg 1 remains.
        assertEquals(listOf(1L), ids("camera", QueryType.PHOTO, excludeGif = true))
        // Videos and photos together leave webm videos out; the video tab keeps them.
        assertEquals(listOf(3L, 2L, 1L), ids("camera", QueryType.MEDIA))
        // The video tab gives 6 (webm, added 60) and 3 (mp4, added 30), newest first.
        assertEquals(listOf(6L, 3L), ids("camera", QueryType.VIDEO))
        // "all" is every album.
        assertEquals(listOf(5L, 2L, 1L), ids("all", QueryType.PHOTO, excludeWebp = true))
        // With nothing excluded, the screenshots album keeps both the png 5 and the webp 4.
        assertEquals(listOf(5L, 4L), ids("screenshots", QueryType.MEDIA))
    }
}
