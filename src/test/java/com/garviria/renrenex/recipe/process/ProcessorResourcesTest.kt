/*
 * Checks how ProcessorResources picks and removes resources. scrap() writes a real file, either a
 * 40x30 PNG or plain text, and wraps an ImageScrapModel for it with a chosen z as a
 * ProcessorResource. The test then traces one list through pickAll, countResources, pickUnused and
 * pick, all inside runBlocking.
 */
package com.garviria.renrenex.recipe.process

import android.app.Application
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.android.AppHolder
import com.garviria.renrenex.model.PADefaultImageInfo
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.AppKoin
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The rule every recipe processor takes its photos by: only resources whose content is a known
 * image are "unused" photos; they come topmost (highest z) first, and taking them removes them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProcessorResourcesTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The app holder, Koin and ElroDor are initialised before any scrap is built from a file.
     */
    @Before
    fun start() {
        AppHolder.init(context)
        AppKoin.start(context)
        ElroDor.init(context)
    }

    @After
    fun stop() = AppKoin.stop()

    private fun scrap(name: String, z: Int, png: Boolean): ProcessorResource {
        val file = File(context.cacheDir, name)
        // The PNG's 40x30 size matches the size given to PADefaultImageInfo below.
        if (png) ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        else file.writeText("not an image")
        val scrap = ImageScrapModel.fromPhoto(PADefaultImageInfo("file://${file.absolutePath}", 40, 30))
        scrap.positioning = scrap.positioning.copy(z = z)
        return ProcessorResource.fromScrap(scrap)
    }

    @Test
    fun unusedPhotosAreTakenTopmostFirstAndNonImagesStay() = runBlocking {
        val resources = ProcessorResources.fromList(
            listOf(scrap("low.png", 1, png = true), scrap("note.txt", 5, png = false), scrap("high.png", 3, png = true))
        )

        // With z 1 (png), 5 (text) and 3 (png), the unused filter accepts only the two PNGs and
        // takes them by z, highest first: 3 and then 1. That leaves only the text scrap, so the
        // count is 1, pickUnused finds nothing, and pick without removal still returns z 5.
        val taken = resources.pickAll(atMost = 2, limitation = UnusedResourceFilter.unusedFilter)

        assertEquals(listOf(3, 1), taken.map { it.scrap!!.z })
        assertEquals(1, resources.countResources(null))
        assertEquals(null, resources.pickUnused())
        assertEquals(5, resources.pick(remove = false)!!.scrap!!.z)
    }
}
