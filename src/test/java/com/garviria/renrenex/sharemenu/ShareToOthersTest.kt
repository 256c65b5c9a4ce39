package com.garviria.renrenex.sharemenu

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garviria.renrenex.activities.TrackingActivityChooserActivity
import com.garviria.renrenex.auth.PicLoginActivity
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.start.StartApplication
import com.garviria.util.config.ConfigPrefs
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
import org.robolectric.shadows.ShadowToast
import session.PicUserSession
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
        PicUserSession.getInstance().setAccessToken(null)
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

    /**
     * Taps the button, again each second until it answers, and returns the screen of that class
     * the menu starts for a result.
     */
    private fun tapUntilStarted(menu: Activity, button: View, screen: Class<*>): ShadowActivity.IntentForResult? {
        var tapped = 0L
        var started: ShadowActivity.IntentForResult? = null
        return await(60_000) {
            if (started == null && System.currentTimeMillis() - tapped > 1_000) {
                tap(button)
                tapped = System.currentTimeMillis()
            }
            // Screens asked for earlier (the editor's permission request) are passed over.
            started = started ?: generateSequence { shadowOf(menu).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == screen.name }
            started
        }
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
        val chooserIntent = tapUntilStarted(menu, others, TrackingActivityChooserActivity::class.java)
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

    /**
     * Sharing to the app's own site asks, once signed in, for a caption in the post dialog; the screen
     * turned while it shows, its post still shares.
     */
    @Test
    fun postDialogRestoredWithTheScreenStillShares() {
        made.openEditor()
        // The user's social setting (Home turns it off for a new user) shows the app's own share button.
        ConfigPrefs.putBoolean(context, "pref_key_social_switch", true)
        val menu = Robolectric.buildActivity(ShareMenuActivity::class.java, made.done()).setup()
        val own = awaitFrames { menu.get().findViewById<View>(R.id.btn_share_to_renrenex)?.takeIf { it.width > 0 } }!!
        val signIn = tapUntilStarted(menu.get(), own, PicLoginActivity::class.java)!!
        // The sign-in page ends by redirecting to the close address with the user's token.
        val login = Robolectric.buildActivity(PicLoginActivity::class.java, signIn.intent).setup().get()
        val web = login.findViewById<WebView>(R.id.webview)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "garviria://localhost/close_web_view?cb_access_token=token")
        shadowOf(menu.get()).receiveResult(signIn.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        fun dialog() = (menu.get().supportFragmentManager.findFragmentByTag("tag_share_dialog") as? DialogFragment)?.dialog as? AlertDialog
        awaitFrames(60_000) { dialog() }!!

        menu.recreate()
        tap(awaitFrames { dialog()?.getButton(DialogInterface.BUTTON_POSITIVE)?.takeIf { it.width > 0 } }!!)
        assertEquals(context.getString(R.string.shared_successfully), await { ShadowToast.getTextOfLatestToast() })
    }
}
