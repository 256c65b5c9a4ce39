/*
 * Passes two ImageInfo photos through createCollage and fillCollageWithPhotos onto a 1000×800
 * canvas and checks the scraps that come out. Koin and the editor environment are set before each
 * test, and Koin is stopped after it.
 */
package com.garviria.renrenex.editor.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.AppKoin

/**
 * Photos picked or shared into the app become a new collage: createCollage gives the canvas with
 * the configured background, fillCollageWithPhotos puts one photo scrap per photo on it, in photo
 * order, each inside the canvas.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewCollageFromPhotosTest {

    @Before
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        AppKoin.start(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
    }

    @After
    fun stop() = AppKoin.stop()

    @Test
    fun photosBecomeOneScrapEachOnANewCollage() {
        val photos = listOf(
            ImageInfo("file:///photos/a.jpg", 400, 300),
            ImageInfo("file:///photos/b.jpg", 300, 600),
        )

        // createCollage runs first, and its canvas is what fillCollageWithPhotos fills and
        // returns.
        val collage = fillCollageWithPhotos(photos, createCollage(1000, 800))

        // Sorting by z lets the check follow photo order whatever the order of collage.scraps: the
        // first photo must be at z 1, the second at z 2.
        val scraps = collage.scraps.map { it as ImageScrapModel }.sortedBy { it.z }
        assertEquals(listOf(1, 2), scraps.map { it.z })
        assertEquals(photos.map { it.url }, scraps.map { it.image.url })
        scraps.forEach {
            // Only each scrap's centre is checked against the 1000×800 canvas, not its whole
            // extent.
            val center = it.positioning.point
            assertTrue(center.x in 0f..1000f && center.y in 0f..800f)
        }
        assertEquals(false, collage.isCollageEmpty())
    }
}
