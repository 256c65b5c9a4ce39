/*
 * Runs under StartApplication and sends the broadcast that FCM uses to deliver a message, with the
 * data pairs as string extras. Before any assertion, it waits until the
 * pref_has_notification_badge flag is set. One test checks the single notification's text and
 * replays its content intent through PathRouteService to see which activity and category key the
 * link opens. The other checks that a push with only a link posts no notification. tearDown stops
 * the app start and the application's server.
 */
package com.garviria.renrenex.activities

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.garviria.renrenex.helpers.PathRouteService
import com.garviria.renrenex.start.StartApplication
import com.garviria.util.config.ConfigPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.await

/**
 * Push routing: a push is delivered as FCM delivers it, a broadcast to the receiver that the manifest
 * declares, which hands it through the MESSAGING_EVENT filter to the app's MyFirebaseMessagingService.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class PushMessageTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication
    /**
     * A getter, so each read fetches the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        app.server.stop()
    }

    /** A data push, and the badge that the service sets once it has routed it. */
    private fun push(vararg data: Pair<String, String>) {
        // setPackage limits the broadcast to this app's receivers.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        app.sendBroadcast(intent)
        // Polls for up to 30 s; takeIf turns false into null so polling goes on, and ?: false
        // makes a timeout fail the assertion.
        assertTrue(await(30_000) { ConfigPrefs.getBoolean(app, "pref_has_notification_badge", false).takeIf { it } } ?: false)
    }

    @Test
    fun aPushShowsItsMessageAndItsTapOpensTheScreenItsLinkNames() {
        push("message" to "New sticker bundles", "link" to "renrenex:/content_category/summer")

        val notification = notifications.single()
        assertEquals("New sticker bundles", notification.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent is the intent wrapped by the notification's PendingIntent, which is what a
        // tap would send.
        val tap = shadowOf(notification.contentIntent).savedIntent
        // Clears earlier starts, so the next intent read comes from the route service.
        shadowOf(app).clearNextStartedActivities()
        // Starts PathRouteService directly with the tap's intent, using flags 0 and start id 1,
        // instead of firing the PendingIntent.
        Robolectric.buildService(PathRouteService::class.java, tap).create().startCommand(0, 1)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("com.garviria.renrenex.content.store.view.contentcategory.ContentCategoryActivity", opened.component!!.className)
        assertEquals("summer", opened.getStringExtra("arg_category_key"))
    }

    @Test
    fun aPushWithoutMessageIsRoutedToNoNotification() {
        push("link" to "renrenex:/content_category/summer")

        // push has already waited for the badge, so the message was routed before the list is
        // checked.
        assertTrue(notifications.isEmpty())
    }
}
