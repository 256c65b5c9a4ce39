package com.garviria.renrenex.sharemenu

import android.app.Application
import android.os.Looper
import android.view.View
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.util.android.AppHolder
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.billing.StandInBillingClient
import testsupport.AppKoin
import java.io.File
import javax.imageio.ImageIO

/**
 * Job 15: the share menu opened for a saved collage (by the intent the editor and Home build)
 * attaches its view model, and its Save card exports the collage as a JPEG file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareMenuSaveTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInBillingClient.reset()
        AppHolder.init(context)
        ElroDor.init(context)
        EditorEnvironment.environment = AndroidEditorEnvironment(context)
        AppKoin.start(context)
    }

    @After
    fun tearDown() = AppKoin.stop()

    /** Runs the main looper while the app's io threads work, until [read] gives a value. */
    private fun <T> await(read: () -> T?): T? {
        val end = System.currentTimeMillis() + 20_000
        while (read() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return read()
    }

    private fun jpegs(): List<File> =
        (context.externalCacheDir ?: context.cacheDir).listFiles { f -> f.name.endsWith(".jpeg") }.orEmpty().toList()

    @Test
    fun saveWritesTheCollageAsAnImage() {
        val collages = GlobalContext.get().get<CollageRepository2>()
        val id = collages.importCollages(listOf(Collage.create(600, 400, Background.lightGray()))).blockingGet().id
        val intent = ShareMenuActivity.createIntent(context, id, "editor")
        val activity = Robolectric.buildActivity(ShareMenuActivity::class.java, intent).setup().get()

        val save = await { activity.findViewById<View>(R.id.save_card) }
        assertNotNull("the Save card is shown", save)
        // The card answers once the view model has loaded the collage and built its sharer.
        var tapped = 0L
        val image = await {
            if (System.currentTimeMillis() - tapped > 1_000) {
                save!!.performClick()
                tapped = System.currentTimeMillis()
            }
            jpegs().firstNotNullOfOrNull { runCatching { ImageIO.read(it) }.getOrNull() }
        }

        assertNotNull("Save writes the collage as an image file", image)
        // The longer side of a saved image is 2048 px.
        assertEquals(2048 to 1365, image!!.width to image.height)
        // Save ends with the file: no share target (a sign-in, an app) is asked for, no error shown.
        val end = System.currentTimeMillis() + 1_500
        await { Unit.takeIf { System.currentTimeMillis() > end } }
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
