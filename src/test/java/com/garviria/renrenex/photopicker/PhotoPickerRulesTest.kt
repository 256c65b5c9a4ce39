package com.garviria.renrenex.photopicker

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore.Files.FileColumns
import android.provider.MediaStore.MediaColumns
import com.garviria.renrenex.model.Album
import com.garviria.renrenex.photopicker.repository.AlbumRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import photopicker.MediaQueryBuilder
import photopicker.MediaRepositoryTest

/**
 * The picker's rules: albums come from MediaStore's buckets, with "all photos" first; a device
 * with no photos has no albums at all.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoPickerRulesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val media = Robolectric.setupContentProvider(MediaRepositoryTest.DeviceMedia::class.java, "media")

    @After
    fun close() = media.shutdown()

    private fun addImage(id: Long, bucket: String) {
        media.insert(Uri.parse("content://media/external/file"), ContentValues().apply {
            put(FileColumns._ID, id)
            put(MediaColumns.BUCKET_ID, bucket)
            put(MediaColumns.BUCKET_DISPLAY_NAME, bucket.uppercase())
            put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_IMAGE)
            put(MediaColumns.MIME_TYPE, "image/jpeg")
            put(FileColumns.DATE_ADDED, id)
        })
    }

    private fun albums(): List<Album> = AlbumRepository(context).getAlbums(MediaQueryBuilder.photos()).blockingGet()

    @Test
    fun albumsAreTheDeviceBucketsAfterAllPhotos() {
        addImage(1, "camera")
        addImage(2, "camera")
        addImage(3, "screenshots")

        val albums = albums()
        assertEquals(listOf("all", "camera", "screenshots"), albums.map { it.id })
        assertEquals(listOf("All photos", "CAMERA", "SCREENSHOTS"), albums.map { it.title })
        // "All photos" shows the cover of the first album.
        assertEquals(albums[1].thumbnailPath, albums[0].thumbnailPath)
    }

    @Test
    fun aDeviceWithoutPhotosHasNoAlbums() {
        assertEquals(emptyList<Album>(), albums())
    }
}
