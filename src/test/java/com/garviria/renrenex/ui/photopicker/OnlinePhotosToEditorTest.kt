package com.garviria.renrenex.ui.photopicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.sync.UrlCache
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.garviria.renrenex.collageview.AnimatedScrapView
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.googlephotos.db.GooglePhotosDatabase
import com.garviria.renrenex.googlephotos.GooglePhotosLoginActivity
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.start.StartApplication
import com.garviria.renrenex.translator.CollageCache
import com.garviria.renrenex.ui.photopicker.facebook.photos.FbPhotoListActivity
import com.garviria.util.config.ConfigManager
import com.google.android.material.tabs.TabLayout
import com.malinskiy.superrecyclerview.SuperRecyclerView
import dialogs.PhotoAdderHintBinding
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.signin.StandInFacebookLogin
import stubs.signin.StandInGoogleSignIn
import testsupport.AppKoin
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap
import kotlin.math.abs

/**
 * From the photo picker's online tabs: Home's "add photos" opens the picker; signed in to
 * Facebook, an album of the user's opens its photo grid and two photos picked there open the editor
 * on them; signed in to Google Photos (after a cancelled sign-in), two photos of the library do the
 * same. The listings come from the back end's stand-in, which the start points both clients at.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class OnlinePhotosToEditorTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication

    @After
    fun tearDown() {
        AccessToken.setCurrentAccessToken(null)
        StandInGoogleSignIn.signOut()
        AppKoin.stopAppStart()
        app.server.stop()
    }

    @Test
    fun facebookAlbumPhotosOpenTheEditor() {
        val picker = picker(R.string.photo_tab_facebook)
        tap(awaitFrames { picker.get().findViewById<View>(R.id.hint_action).takeIf { it.width > 0 } }!!)
        // The user signs in on Facebook's login screen, which covers the picker meanwhile.
        val login = started(picker.get(), FacebookActivity::class.java)
        shadowOf(picker.get()).receiveResult(login, Activity.RESULT_OK, StandInFacebookLogin.signedIn(login))
        picker.pause().resume()

        val albums = awaitFrames { rows(picker.get().findViewById<SuperRecyclerView>(R.id.list).recyclerView, 2)?.takeIf { it.all { row -> row.height > 0 } } }!!
        tap(albums.single { it.findViewById<TextView>(R.id.textview_album_title).text == "Summer" })
        val grid = started(picker.get(), FbPhotoListActivity::class.java)
        val photos = Robolectric.buildActivity(FbPhotoListActivity::class.java, grid).setup().get()
        // Each photo tile is a square of its column (to a pixel: a row is as tall as its tallest tile).
        val tiles = awaitFrames { rows(photos.findViewById<SuperRecyclerView>(R.id.gridview_photos).recyclerView, 3)?.takeIf { it.all { tile -> tile.width > 0 && abs(tile.height - tile.width) <= 1 } } }!!
        tiles.take(2).forEach { tap(it) }
        tap(awaitFrames { photos.findViewById<View>(R.id.action_done)?.takeIf { it.width > 0 } }!!)
        shadowOf(picker.get()).receiveResult(grid, shadowOf(photos).resultCode, shadowOf(photos).resultIntent)

        val expected = listOf("bg_mint.png", "bg_pink.png").map { app.server.baseUrl() + "files/images/" + it }.toSet()
        assertEquals(expected, editorPhotos(picker.get()))
    }

    @Test
    fun googlePhotosOpenTheEditorAfterACancelledSignIn() {
        val picker = picker(R.string.photo_tab_google)
        signInToGoogle(picker.get(), Activity.RESULT_CANCELED)
        assertTrue("a cancelled sign-in leaves the sign-in hint", picker.get().findViewById<View>(R.id.layoutLogin).isShown)
        assertTrue("and no loading", picker.get().supportFragmentManager.fragments.none { it is PhotoAdderHintBinding })
        StandInGoogleSignIn.signIn()
        signInToGoogle(picker.get(), Activity.RESULT_OK)

        val tiles = await { rows(picker.get().findViewById(R.id.media_recycler_view), 3) }!!
        tiles.take(2).forEach { tap(it) }
        tap(picker.get().findViewById(R.id.done_button))

        // The collage holds the two items by their Google Photos media urls, which the app loads from the base
        // urls it stores for them.
        val expected = listOf("gp-photo-1", "gp-photo-2").map { "google:/media/$it" }.toSet()
        assertEquals(expected, editorPhotos(picker.get()))
        // The picker saved the picked photos, which the app finds by their ids, and kept their base urls by their media urls.
        val dao = GlobalContext.get().get<GooglePhotosDatabase>().getGooglePhotoDao()
        val ids = listOf("gp-photo-1", "gp-photo-2")
        assertEquals(ids, Single.fromCallable { ids.map { dao.findPhoto(it)?.phototId } }.subscribeOn(Schedulers.io()).blockingGet())
        val baseUrls = listOf("bg_stripes.png", "sticker_sun.png").map { app.server.baseUrl() + "photoslibrary/media/" + it }
        assertEquals(baseUrls, ids.map { UrlCache.getBaseUrl("google:/media/$it") })
    }

    /** Home as the launcher opens it, its "add photos" button, and the picker it opens on the tab titled [tab]. */
    private fun picker(tab: Int): ActivityController<PhotoPickerActivity> {
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // The picker reads the device configuration that the app fetched at its start.
        await { GlobalContext.get().get<ConfigManager>().currentConfig.isGooglePhotosEnabled.takeIf { it } }
        tap(awaitFrames { home.findViewById<View>(R.id.fastModeButton)?.takeIf { it.height > 0 } }!!)
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, started(home, PhotoPickerActivity::class.java)).setup()
        val tabs = picker.get().findViewById<TabLayout>(R.id.indicator)
        tap(awaitFrames { (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == app.getString(tab) }.view.takeIf { it.width > 0 } }!!)
        // The pager slides to the tab's page, a step each frame that the screen draws (Robolectric draws none, so
        // the step that the pager takes in its draw, computeScroll, is taken here).
        val pages = picker.get().findViewById<ViewPager>(R.id.picker_fragment_pager)
        awaitFrames { pages.computeScroll(); pages.takeIf { it.scrollX == it.currentItem * it.width } }!!
        return picker
    }

    /** The Google tab's sign-in: its screen, and on it Google's sign-in screen answering [result]. */
    private fun signInToGoogle(picker: Activity, result: Int) {
        tap(awaitFrames { picker.findViewById<View>(R.id.googlePhotoLoginButton).takeIf { it.width > 0 } }!!)
        val intent = started(picker, GooglePhotosLoginActivity::class.java)
        val login = Robolectric.buildActivity(GooglePhotosLoginActivity::class.java, intent).setup().get()
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivity, result, null)
        shadowOf(picker).receiveResult(intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idle()
    }

    /** The photos that the collage of the editor, as the picker opens it, holds. */
    private fun editorPhotos(picker: Activity): Set<String> {
        val editor = Robolectric.buildActivity(DrasaLorActivity::class.java, started(picker, DrasaLorActivity::class.java)).setup()
        val cache = GlobalContext.get().get<CollageCache>()
        val scraps = await {
            val state = Bundle().also { editor.saveInstanceState(it) }
            state.takeIf { it.containsKey("collage_json_file") }?.let { cache.restore(it).unflaggedScraps }
                ?.takeIf { it.size == 2 }
        }!!
        // Each photo shows its picture on the editor's canvas.
        val canvas = editor.get().findViewById<CollageView>(R.id.collage_canvas)
        scraps.forEach { assertNotNull("${it.image.url} shows its picture", awaitFrames { (canvas.findScrapById(it.id) as? AnimatedScrapView<*>)?.bitmap }) }
        return scraps.mapTo(HashSet()) { it.image.url!! }
    }

    /** The next screen of this class that the app starts (the queue is the app's: others are skipped). */
    private fun started(opener: Activity, screen: Class<*>): Intent = await {
        generateSequence { shadowOf(opener).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
    }!!

    private fun rows(list: RecyclerView, count: Int): List<View>? =
        (0 until list.childCount).map { list.getChildAt(it) }.takeIf { it.size == count }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
