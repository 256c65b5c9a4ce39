/*
 * Starts the real PCApplication under Robolectric and checks what start-up leaves behind. It
 * checks the Koin definitions, the Logger, ElroDor, the animation-spec validator, the notification
 * channels and the AppDelegate. Every mapping key that AppModules lists must appear in Koin's
 * instance registry, and any key that is missing is named in the failure message.
 */
package com.garviria.renrenex.start

import android.app.Activity
import android.app.NotificationManager
import app.anchor.AnimationSpecValidatorHolder
import app.lifecycle.AppDelegate
import com.garviria.renrenex.PCApplication
import com.garviria.renrenex.di.AppModules
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.pickers.animation.util.hasAnimationPredicate
import com.garviria.renrenex.util.log.CrashlyticsLogger
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import testsupport.AppKoin
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The real Application starts as Android starts it and runs the start-up sequence: Koin with
 * every module AppModules lists, the crash logger, the image loader, the notification channels,
 * the animation-spec validator, and the AppDelegate registered for the activities' lifecycle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PCApplication::class)
class ApplicationStartTest {

    /**
     * Stops the Koin start after each test, so the next Application start can begin again.
     */
    @After
    fun tearDown() = AppKoin.stopAppStart()

    /**
     * The opt-in is required because instanceRegistry is Koin internal API.
     */
    @OptIn(KoinInternalApi::class)
    @Test
    fun startUpSequenceRuns() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PCApplication)

        val koin = GlobalContext.get()
        val listed = AppModules.modules().flatMap { it.mappings.keys }.toSet()
        val loaded = koin.instanceRegistry.instances.keys
        assertTrue("modules not loaded: ${listed - loaded}", loaded.containsAll(listed))

        assertTrue(Logger.getInstance() is CrashlyticsLogger)
        assertNotNull(ElroDor.getInstance())
        // Identity comparison: the holder must store this exact predicate object, not an
        // equivalent one.
        assertTrue(AnimationSpecValidatorHolder.validateAnimationSpec === hasAnimationPredicate)
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertTrue(channels.containsAll(listOf("notification_channel_general", "notification_channel_backup")))

        // The registered AppDelegate sees the activities the app creates.
        Robolectric.buildActivity(Activity::class.java).setup()
        // Only one activity is built, so the recent names must be exactly that one class.
        val delegate = ServiceLocator.get(AppDelegate::class.java)
        assertEquals(listOf(Activity::class.java.name), delegate.getRecentActivityNames())
        assertTrue(delegate.hasStartedActivities())
    }
}
