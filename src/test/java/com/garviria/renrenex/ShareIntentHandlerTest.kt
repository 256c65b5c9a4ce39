package com.garviria.renrenex

import android.app.Application
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Other apps reach the collage app through the share sheet: one or several images go to
 * ShareIntentHandler; anything that is not an image is not offered to the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareIntentHandlerTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun handlersOf(action: String, type: String): List<String> {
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
}
