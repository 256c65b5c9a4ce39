package com.garviria.renrenex.sharemenu

import android.provider.MediaStore
import android.view.View
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.start.StartApplication
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.billing.StandInBillingClient
import testsupport.AppKoin
import testsupport.UserCollage
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap
import java.io.File
import javax.imageio.ImageIO

/**
 * The share menu that the editor's Done opens on the collage the user made (photos picked
 * from Home) attaches its view model, and its Save card exports the collage as a JPEG file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class ShareMenuSaveTest {
    private val context = RuntimeEnvironment.getApplication() as StartApplication
    private val made = UserCollage(context)

    @Before
    fun setUp() {
        StandInBillingClient.reset()
    }

    @After
    fun tearDown() {
        made.close()
        AppKoin.stopAppStart()
        context.server.stop()
    }

    /** The share menu, opened by the editor's Done on the collage the user made (its first fast layout's 4:5, 320 x 400). */
    private fun shareMenu(): ShareMenuActivity {
        made.openEditor()
        return Robolectric.buildActivity(ShareMenuActivity::class.java, made.done()).setup().get()
    }

    private fun jpegs(): List<File> =
        (context.externalCacheDir ?: context.cacheDir).listFiles { f -> f.name.endsWith(".jpeg") }.orEmpty().toList()

    @Test
    fun saveWritesTheCollageAsAnImage() {
        val activity = shareMenu()

        val save = awaitFrames(20_000) { activity.findViewById<View>(R.id.save_card)?.takeIf { it.width > 0 } }
        assertNotNull("the Save card is shown", save)
        // The card answers once the view model has loaded the collage and built its sharer.
        var tapped = 0L
        val image = await(20_000) {
            if (System.currentTimeMillis() - tapped > 1_000) {
                tap(save!!)
                tapped = System.currentTimeMillis()
            }
            jpegs().firstNotNullOfOrNull { runCatching { ImageIO.read(it) }.getOrNull() }
        }

        assertNotNull("Save writes the collage as an image file", image)
        // The longer side of a saved image is 2048 px.
        assertEquals(1638 to 2048, image!!.width to image.height)
        // Save ends with the file: no share target (a sign-in, an app) is asked for, no error shown.
        val end = System.currentTimeMillis() + 1_500
        await { Unit.takeIf { System.currentTimeMillis() > end } }
        assertNull(ShadowToast.getTextOfLatestToast())
        // Save also files the image in the gallery, under Pictures/<app name>.
        val filed = shadowOf(context.contentResolver).insertStatements
            .single { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }.contentValues
        assertEquals("image/jpeg", filed.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertTrue(filed.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("Pictures/"))
    }

    /** Save as: the sheet offers a still collage's options, and each one writes its image. */
    @Test
    fun saveAsWritesEachOfferedFormat() {
        val activity = shareMenu()
        fun sheet(): OutputOptionDialog? = activity.supportFragmentManager.findFragmentByTag("ShareMenuFragment")
            ?.childFragmentManager?.findFragmentByTag("OutputOptionDialog") as? OutputOptionDialog
        val saved = mutableMapOf<ShareOption, String>()
        for (index in 0..1) {
            val before = jpegs().toSet()
            var tapped = 0L
            var option: ShareOption? = null
            // The view model drops a pick made while the last save still ends (after its file is written):
            // the sheet is opened and the option picked again until the image comes.
            // The HD image (4096 px) takes long to render and encode on a busy machine.
            val image = awaitFrames(60_000) {
                val list = sheet()?.view?.findViewById<RecyclerView>(R.id.recycler_view)
                if (list != null) {
                    // The sheet's row for the option, as the list lays it out.
                    list.findViewHolderForAdapterPosition(index)?.itemView?.takeIf { it.width > 0 && it.height > 0 }?.let {
                        tap(it)
                        option = (list.adapter as OutputOptionAdapter).currentList[index].outputOption
                    }
                } else if (sheet() == null && System.currentTimeMillis() - tapped > 3_000) {
                    // Tapped again only while no sheet shows: a second tap on a slow machine opens a second sheet.
                    activity.findViewById<View>(R.id.save_as_card)?.takeIf { it.width > 0 }?.let {
                        tap(it)
                        tapped = System.currentTimeMillis()
                    }
                }
                (jpegs() - before).firstNotNullOfOrNull { runCatching { ImageIO.read(it) }.getOrNull() }
            }
            saved[option!!] = "${image?.width}x${image?.height}"
            await { Unit.takeIf { sheet() == null } }
        }
        assertEquals(mapOf(ShareOption.Image to "1638x2048", ShareOption.HdImage to "3277x4096"), saved)
    }
}
