package com.garviria.renrenex.sharemenu

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.garviria.renrenex.activities.TrackingActivityChooserActivity
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.start.StartApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import testsupport.AppKoin
import testsupport.UserCollage
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap
import javax.imageio.ImageIO

/**
 * "Share to others" in the share menu that the editor's Done opens on the collage the user
 * made (photos picked from Home) exports the collage and opens the tracking chooser, which lists the
 * installed apps that take an image; picking one sends it the file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class ShareToOthersTest {
    private val context = RuntimeEnvironment.getApplication() as StartApplication
    private val made = UserCollage(context)

    @After
    fun tearDown() {
        made.close()
        AppKoin.stopAppStart()
        context.server.stop()
    }

    private fun installApp(pkg: String, type: String) = ComponentName(pkg, "$pkg.Send").also {
        val pm = shadowOf(context.packageManager)
        pm.addActivityIfNotPresent(it)
        pm.addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType(type)
        })
    }

    @Test
    fun chooserListsImageTargetsAndSendsTheFile() {
        val gallery = installApp("com.example.gallery", "image/*")
        val chat = installApp("com.example.chat", "image/*")
        val notes = installApp("com.example.notes", "text/plain")

        made.openEditor()
        val menu = Robolectric.buildActivity(ShareMenuActivity::class.java, made.done()).setup().get()
        // The button answers once the collage has loaded; the export then opens the chooser.
        val others = awaitFrames { menu.findViewById<View>(R.id.btn_share_to_others)?.takeIf { it.width > 0 } }!!
        var tapped = 0L
        var started: ShadowActivity.IntentForResult? = null
        val chooserIntent = await(60_000) {
            if (started == null && System.currentTimeMillis() - tapped > 1_000) {
                tap(others)
                tapped = System.currentTimeMillis()
            }
            // Screens asked for earlier (the editor's permission request) are passed over.
            started = started ?: generateSequence { shadowOf(menu).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == TrackingActivityChooserActivity::class.java.name }
            started
        }
        assertNotNull("the chooser is opened", chooserIntent)
        assertEquals(TrackingActivityChooserActivity::class.java.name, chooserIntent!!.intent.component?.className)

        val chooser = Robolectric.buildActivity(TrackingActivityChooserActivity::class.java, chooserIntent.intent)
            .setup().get()
        val list = chooser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Listed: the apps that take an image (the app itself is one), not the text-only one.
        val pm = context.packageManager
        val takers = pm.queryIntentActivities(Intent(Intent.ACTION_SEND).setType("image/jpeg"), 0)
            .map { ComponentName(it.activityInfo.packageName, it.activityInfo.name) }
        assertEquals(listOf(true, true, false), listOf(gallery, chat, notes).map { it in takers })
        assertEquals(takers.map { pm.getActivityInfo(it, 0).loadLabel(pm).toString() },
            (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        shadowOf(context).clearNextStartedActivities()
        // The chat app's row, as the list lays it out; the list answers a tap once its pressed state ends.
        tap(awaitFrames { list.getChildAt(takers.indexOf(chat) - list.firstVisiblePosition)?.takeIf { it.height > 0 } }!!)

        val sent = awaitFrames { shadowOf(chooser).nextStartedActivity }!!
        assertEquals(chat, sent.component)
        assertEquals(Intent.ACTION_SEND, sent.action)
        val stream = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertNotNull("the sent file is the exported image",
            context.contentResolver.openInputStream(stream)!!.use { ImageIO.read(it) })
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        assertEquals(chat.packageName, shadowOf(chooser).resultIntent.getStringExtra("share_to"))
    }
}
