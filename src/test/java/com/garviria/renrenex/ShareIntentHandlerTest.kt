/*
 * Checks the share entry point in two ways: the package manager's intent resolution for send and
 * send-multiple with image and non-image types, and the ShareIntentHandler activity itself, driven
 * by Robolectric. In the editor test, images are added to a DeviceGallery, read permissions are
 * granted, and the handler's started intents are collected until two appear. The editor is then
 * polled through saveInstanceState and CollageCache until its collage holds both scraps. The
 * activity tests stop the app start in finally blocks, so app state doesn't carry over into the
 * next test.
 */
package com.garviria.renrenex

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.translator.CollageCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testsupport.AppKoin
import testsupport.DeviceGallery
import testsupport.TestEditor
import testsupport.await

/**
 * Other apps reach the collage app through the share sheet: one or several images go to
 * ShareIntentHandler, which opens the editor on a collage of them; anything that is not an image
 * is not offered to the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareIntentHandlerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Resolves the intent against the app's manifest and returns the class names of the activities
     * that accept it.
     */
    private fun handlersOf(action: String, type: String): List<String> {
        // Resolution matches on action and MIME type; the stream extra plays no part in it.
        val intent = Intent(action).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"))
        return context.packageManager.queryIntentActivities(intent, 0).map { it.activityInfo.name }
    }

    @Test
    fun imagesAreSharedToTheHandlerAndOtherContentIsNot() {
        val handler = listOf("com.garviria.renrenex.ShareIntentHandler")
        assertEquals(handler, handlersOf(Intent.ACTION_SEND, "image/jpeg"))
        assertEquals(handler, handlersOf(Intent.ACTION_SEND_MULTIPLE, "image/*"))
        assertEquals(emptyList<String>(), handlersOf(Intent.ACTION_SEND, "text/plain"))
        assertEquals(emptyList<String>(), handlersOf(Intent.ACTION_SEND_MULTIPLE, "video/mp4"))
    }

    private fun share(uris: List<Uri>) = Robolectric.buildActivity(
        ShareIntentHandler::class.java,
        Intent(context, ShareIntentHandler::class.java).setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
    ).setup().get()

    /** Two shared images open the editor on a collage of both; past 50 images the rest are left out, with a word. */
    @Test
    fun sharedImagesOpenTheEditorOnACollageOfThem() {
        val gallery = DeviceGallery()
        TestEditor.startScreens(context)
        // Both permissions are granted so the handler's permission check passes whichever one the
        // running SDK level asks for.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        try {
            val photos = listOf(gallery.addImage(1, "camera"), gallery.addImage(2, "camera"))
            val handler = share(photos)
            // Home is started under the editor.
            val started = ArrayList<Intent>()
            // Each nextStartedActivity call takes one recorded intent; the lambda keeps adding
            // them and returns non-null only once two are held.
            await { shadowOf(handler).nextStartedActivity?.let { started.add(it) }.takeIf { started.size == 2 } }
            // The editor intent is started first and Home second.
            assertEquals(listOf(DrasaLorActivity::class.java.name, HomeActivity::class.java.name),
                started.map { it.component?.className })
            val editor = started[0]

            val editorScreen = Robolectric.buildActivity(DrasaLorActivity::class.java, editor).setup()
            val cache = GlobalContext.get().get<CollageCache>()
            // Saves state into a fresh Bundle on each poll. Once "collage_json_file" is present,
            // the collage is restored through the cache, and polling ends when it has two
            // unflagged scraps.
            val shown = await {
                val state = Bundle().also { editorScreen.saveInstanceState(it) }
                state.takeIf { it.containsKey("collage_json_file") }?.let { cache.restore(it).unflaggedScraps }
                    ?.takeIf { it.size == 2 }
            }
            assertFalse(editorScreen.get().isFinishing)
            assertEquals(2, shown!!.size)

            // 51 copies of one uri go past the limit of 50, so the latest toast must be the
            // maximum-photos text formatted with 50.
            share(List(51) { photos[0] })
            assertEquals(context.getString(R.string.the_maximum_number_of_photos, 50), ShadowToast.getTextOfLatestToast())
        } finally {
            // Runs even when an assertion fails, so the app start and the gallery are always
            // released.
            AppKoin.stopAppStart()
            gallery.close()
        }
    }

    /** A single-image share that carries no image closes the handler rather than leaving it open blank. */
    @Test
    fun aShareWithoutItsImageCloses() {
        TestEditor.startScreens(context)
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        try {
            // The intent carries no EXTRA_STREAM, so there is no image to open.
            val handler = Robolectric.buildActivity(
                ShareIntentHandler::class.java,
                Intent(context, ShareIntentHandler::class.java).setAction(Intent.ACTION_SEND).setType("image/jpeg")
            ).setup().get()
            // await returns the handler once it is finishing; if it never finishes, assertNotNull
            // fails.
            assertNotNull(await { handler.takeIf { it.isFinishing } })
        } finally {
            AppKoin.stopAppStart()
        }
    }
}
