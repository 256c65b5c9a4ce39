package testsupport

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Files.FileColumns
import android.provider.MediaStore.MediaColumns
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The device's photos as the app reads them: MediaStore's "media" provider answering from an
 * SQLite table with MediaStore's columns, each row a real PNG file that the provider opens. An
 * image the app saves to the gallery is filed there too.
 */
class DeviceGallery {

    class Provider : ContentProvider() {
        private val db = SQLiteDatabase.create(null).apply {
            execSQL(
                "CREATE TABLE files (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT, " +
                    "media_type INTEGER, mime_type TEXT, width INTEGER, height INTEGER, orientation INTEGER, " +
                    "duration INTEGER, _data TEXT, date_added INTEGER, datetaken INTEGER, _display_name TEXT, relative_path TEXT)"
            )
        }

        override fun onCreate() = true
        override fun shutdown() = db.close()
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? =
            Uri.withAppendedPath(uri, db.insert("files", null, values).toString())
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun query(
            uri: Uri, projection: Array<out String>?, selection: String?,
            selectionArgs: Array<out String>?, sortOrder: String?
        ): Cursor = when {
            // No thumbnails are kept: a reader of one (Glide) falls back to the photo itself.
            "thumbnails" in uri.pathSegments -> MatrixCursor(projection ?: emptyArray())
            else -> uri.lastPathSegment?.toLongOrNull()
                ?.let { db.query("files", projection, "_id = ?", arrayOf(it.toString()), null, null, sortOrder) }
                ?: db.query("files", projection, selection, selectionArgs, null, null, sortOrder)
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val id = uri.lastPathSegment
            val file = db.rawQuery("SELECT _data, relative_path, _display_name FROM files WHERE _id = ?", arrayOf(id)).use {
                it.moveToFirst()
                // An item the app saves gets its file where MediaStore puts it: under its relative path, by its name.
                it.getString(0)?.let(::File) ?: File(context!!.cacheDir, it.getString(1) + "/" + it.getString(2)).also { saved ->
                    saved.parentFile!!.mkdirs()
                    db.execSQL("UPDATE files SET _data = ? WHERE _id = ?", arrayOf(saved.path, id))
                }
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        }
    }

    private val provider = Robolectric.setupContentProvider(Provider::class.java, "media")
    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "DCIM").apply { mkdirs() }

    /** Adds a [width] x [height] PNG of the colour [rgb], shown turned by [orientation] degrees, to the album [bucket] and returns its content uri. */
    fun addImage(id: Long, bucket: String, width: Int = 80, height: Int = 60, rgb: Int = 0, orientation: Int = 0): Uri {
        val file = File(dir, "$bucket-$id.png")
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, width, height, IntArray(width * height) { rgb }, 0, width) }
        ImageIO.write(image, "png", file)
        return provider.insert(Uri.parse("content://media/external/file"), ContentValues().apply {
            put(FileColumns._ID, id)
            put(MediaColumns.BUCKET_ID, bucket)
            put(MediaColumns.BUCKET_DISPLAY_NAME, bucket.uppercase())
            put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_IMAGE)
            put(MediaColumns.MIME_TYPE, "image/png")
            put(MediaColumns.WIDTH, width)
            put(MediaColumns.HEIGHT, height)
            put(MediaColumns.ORIENTATION, orientation)
            put(MediaColumns.DATA, file.absolutePath)
            put(FileColumns.DATE_ADDED, id)
        })!!
    }

    fun close() = provider.shutdown()
}
