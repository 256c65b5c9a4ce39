/*
 * Tests album listing and photo selection. AlbumRepository reads a DeviceGallery, a MediaStore
 * fake that each test fills with addImage and that is closed after every test. The selection test
 * needs no gallery: it drives PhotoPickerSelectionViewModel directly with a cap of two and watches
 * its limit-reached events.
 */
package com.garviria.renrenex.photopicker

import android.app.Application
import com.garviria.renrenex.model.Album
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig.SelectionConstraint
import com.garviria.renrenex.photopicker.PhotoPickerConfig.SelectionMode
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerSelectionViewModel
import com.garviria.renrenex.photopicker.repository.AlbumRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import photopicker.MediaQueryBuilder
import testsupport.DeviceGallery
import testsupport.TestEditor

/**
 * The picker's rules: albums come from MediaStore's buckets, with "all photos" first; a device
 * with no photos has no albums at all; picks stop at the cap, and a picked item picked again is removed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoPickerRulesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val gallery = DeviceGallery()

    @After
    fun close() = gallery.close()

    /**
     * Queries photos only and blocks until the album list arrives.
     */
    private fun albums(): List<Album> = AlbumRepository(context).getAlbums(MediaQueryBuilder.photos()).blockingGet()

    @Test
    fun albumsAreTheDeviceBucketsAfterAllPhotos() {
        // Three images in two buckets, two of them in "camera".
        gallery.addImage(1, "camera")
        gallery.addImage(2, "camera")
        gallery.addImage(3, "screenshots")

        val albums = albums()
        assertEquals(listOf("all", "camera", "screenshots"), albums.map { it.id })
        // Bucket titles are shown upper-cased; only "all" has a fixed title.
        assertEquals(listOf("All photos", "CAMERA", "SCREENSHOTS"), albums.map { it.title })
        // "All photos" shows the cover of the first album.
        assertEquals(albums[1].thumbnailPath, albums[0].thumbnailPath)
    }

    @Test
    fun aDeviceWithoutPhotosHasNoAlbums() {
        // An empty gallery gives an empty list, not a lone "all" album.
        assertEquals(emptyList<Album>(), albums())
    }

    @Test
    fun picksStopAtTheCapAndAPickedItemPickedAgainIsRemoved() {
        // At most two picks, with several picks allowed.
        val picker = PhotoPickerSelectionViewModel(SelectionConstraint.create(2), SelectionMode.Multiple, TestEditor.NoImageAnalyzer)
        val refused = picker.limitReachedEvents.test()
        // Three images that differ only in their id.
        val (a, b, c) = (1..3).map { ImageInfo("content://media/external/file/$it", 80, 60) }
        // The third toggle finds the cap reached, so c is refused and one event is sent.
        listOf(a, b, c).forEach(picker::toggleMedia)
        assertEquals(listOf(a.url, b.url), picker.selectedMediaList.map { it.url })
        refused.assertValueCount(1)

        // Toggling a picked item removes it, which frees a slot for c.
        picker.toggleMedia(a)
        picker.toggleMedia(c)
        // The order of picks is kept: b stays ahead of c, which was added last.
        assertEquals(listOf(b.url, c.url), picker.selectedMediaList.map { it.url })
    }
}
