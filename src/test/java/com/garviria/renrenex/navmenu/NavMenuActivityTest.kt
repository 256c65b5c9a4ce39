package com.garviria.renrenex.navmenu

import account.AccountStateController
import account.StringRes
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.requests.ContextRequestHandler
import app.requests.FacebookAccount
import com.garviria.renrenex.activities.DataPrivacyActivity
import com.garviria.renrenex.helpers.PathRouteService
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.android.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppKoin

/**
 * The menu that Home's header opens: a tapped item opens its screen, and the settings link opens the
 * menu on its settings page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavMenuActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHolder.init(app)
        AppKoin.start(app)
        // The pc account (auth.AccountServiceImpl) is not in the build yet, and the Facebook SDK has no
        // app id here to start with: a signed-out account and an unconnected Facebook stand in.
        loadKoinModules(module {
            single<ContextRequestHandler> { SignedOut }
            single<FacebookAccount> { Unconnected }
            single { AccountStateController(androidContext(), get(), get(), get()) }
        })
    }

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun vipItemOpensThePaywall() {
        val menu = Robolectric.buildActivity(NavMenuActivity::class.java).setup().get()
        tap(menu, StringRes.nonVip)
        assertEquals(VipPopUpActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun settingsLinkOpensTheSettingsPageWhoseDataPrivacyItemOpensItsScreen() {
        val link = PathRouteService.instance
            .buildIntent(app, PathRouteService.resolvePath("settings"), null).blockingGet()
        val menu = Robolectric.buildActivity(NavMenuActivity::class.java, link).setup().get()
        tap(menu, StringRes.dataPrivacy)
        assertEquals(DataPrivacyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    private fun tap(menu: FragmentActivity, textRes: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = lists(menu.supportFragmentManager.fragments.last().requireView()).first()
        // Tall enough for every row of the page to be laid out.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1080, 10000)
        val text = app.getString(textRes)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { row -> text in texts(row) }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private object Unconnected : FacebookAccount {
        override val isConnected = false
        override fun start(activity: FragmentActivity, requestCode: Int, from: String) = Unit
        override fun disconnect() = Unit
    }

    private object SignedOut : ContextRequestHandler {
        override fun isReady() = false
        override fun launch(activity: FragmentActivity, requestCode: Int, from: String) = Unit
        override fun dismiss() = Unit
        override fun attach(context: android.content.Context) = Unit
        override fun start(activity: FragmentActivity, requestCode: Int) = Unit
        override fun reset() = Unit
        override fun getTitle(): String? = null
        override fun getLabel(): String? = null
    }
}
