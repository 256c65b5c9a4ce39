package com.garviria.renrenex.home

import accountsetup.AccountSetupDialog
import android.view.View
import androidx.fragment.app.DialogFragment
import com.garviria.renrenex.SimpleWebActivity
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.start.StartApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import session.PicUserSession
import testsupport.AppKoin
import testsupport.awaitFrames
import testsupport.tap

/**
 * Home's account set-up popup as the system builds it again from its class name, after a turn of
 * the device or a restored process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class AccountSetupDialogTest {

    private val app = RuntimeEnvironment.getApplication() as StartApplication

    @After
    fun tearDown() {
        PicUserSession.getInstance().setAccessToken(null)
        AppKoin.stopAppStart()
        app.server.stop()
    }

    @Test
    fun aRebuiltPopupsButtonStillOpensTheSetupPage() {
        // The popup asks a signed-in user to set an e-mail and password.
        PicUserSession.getInstance().setAccessToken("token")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        val fragments = home.get().supportFragmentManager
        (fragments.fragmentFactory.instantiate(app.classLoader, AccountSetupDialog::class.java.name) as DialogFragment)
            .show(fragments, "AccountSetupDialogFragment")

        // Destroys and rebuilds the activity. The fragment manager restores the dialog from saved
        // state under the same tag.
        home.recreate()
        val popup = home.get().supportFragmentManager.findFragmentByTag("AccountSetupDialogFragment") as DialogFragment
        // Drops the activities started during launch, so the next assertion sees only what the tap
        // started.
        shadowOf(app).clearNextStartedActivities()
        // awaitFrames polls until the lambda gives non-null, which is the restored dialog's button
        // once it is laid out. The !! fails the test if the button never appears.
        tap(awaitFrames { popup.dialog?.findViewById<View>(R.id.ctaButton)?.takeIf { it.isLaidOut } }!!)
        assertEquals(SimpleWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
