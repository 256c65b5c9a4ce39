/*
 * Gets AccountStateCallback from Koin and calls onRelease with a plain Activity as the caller,
 * then builds WelcomeActivity from the intent it started. After waiting for the start button to be
 * laid out, it taps the button and expects the welcome screen to finish without starting another
 * activity.
 */
package com.garviria.renrenex.activities

import account.AccountStateCallback
import android.app.Activity
import android.app.Application
import android.view.View
import com.garviria.renrenex.google_beta.R
import com.garviria.util.android.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin
import testsupport.awaitFrames
import testsupport.tap

/**
 * The menu's Welcome item (NavMenuController hands it to Koin's AccountStateCallback, the
 * ActivityNavigator): it opens the welcome screen, whose start button then just goes back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelcomeRouteTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun menusWelcomeItemOpensWelcome_whoseStartButtonGoesBack() {
        AppHolder.init(app)
        AppKoin.start(app)
        val menu = Robolectric.buildActivity(Activity::class.java).setup().get()

        // onRelease is the call that starts the welcome screen from the given activity.
        GlobalContext.get().get<AccountStateCallback>().onRelease(menu)

        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, intent.component!!.className)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()
        // A width of zero means the button has not been laid out yet, so frames are run until it
        // has a width before it is tapped.
        tap(awaitFrames { welcome.findViewById<View>(R.id.start_button).takeIf { it.width > 0 } }!!)
        assertTrue(welcome.isFinishing)
        // Nothing new is started, so going back here only means finishing the welcome screen.
        assertNull(shadowOf(welcome).nextStartedActivity)
    }
}
