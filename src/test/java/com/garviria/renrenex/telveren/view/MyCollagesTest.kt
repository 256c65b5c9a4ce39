package com.garviria.renrenex.telveren.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.telveren.binding.CollageDetailBinding
import app.telveren.binding.CollageItemCardBinding
import app.telveren.binding.CollageItemBinding
import app.telveren.binding.ListBinding
import collage.persistence.CollageDBHelper
import collage3.MyCollageItem.CollageAction
import com.garviria.renrenex.api.model.PicUser
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.start.StartApplication
import com.garviria.renrenex.telveren.repository.db.TelveRenDatabase
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowAlertDialog
import session.PicUserSession
import testsupport.AppKoin
import testsupport.UserCollage
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Home's My collages page, as the launcher opens it: it lists the collage the user made (photos
 * picked from Home, the editor's Done), previews it and opens it again in the editor, deletes one
 * and backs one up to the back end's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class MyCollagesTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication
    private val made = UserCollage(app)
    private var reopened: ActivityController<DrasaLorActivity>? = null

    @After
    fun tearDown() {
        reopened?.pause()?.stop()?.destroy()
        made.close()
        PicUserSession.getInstance().setAccessToken(null)
        AppKoin.stopAppStart()
        app.server.stop()
    }

    /** The collage the user makes from two picked photos, saved by the editor's Done; the editor is then left. */
    private fun savedCollage(): Long {
        made.openEditor()
        return made.done().getLongExtra("collage_id", -1).also { made.closeEditor() }
    }

    /** Home opened by the launcher on its My collages page, and that page's device list. */
    private fun myCollages(): Pair<HomeActivity, Fragment> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val pager = home.findViewById<ViewPager>(R.id.home_viewpager)
        // Without its scroll animation, which runs as the screen draws (Robolectric draws nothing).
        pager.setCurrentItem(0, false)
        shadowOf(Looper.getMainLooper()).idle()
        val page = home.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:0")!!
        return home to page
    }

    private fun list(page: Fragment): RecyclerView {
        val device = page.childFragmentManager.fragments.filterIsInstance<TelveRenDeviceFragment>().single()
        return firstList(device.requireView())!!
    }

    private fun firstList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstList(view.getChildAt(it)) }
        else -> null
    }

    /** The collage's tile in the device list, once listed. */
    private fun tile(page: Fragment, id: Long): CollageItemBinding? {
        val list = list(page)
        val at = (list.adapter as TelveRenFeedAdapter).currentList.indexOfFirst { (it as? BannerItem.CollageItem)?.item?.id == id }
            .takeIf { it >= 0 } ?: return null
        return list.findViewHolderForAdapterPosition(at)?.itemView?.let { CollageItemBinding.bind(it) }
    }

    /** Taps the row of the collage's action sheet that offers this action, as the sheet lays it out. */
    private fun pick(page: Fragment, action: CollageAction) {
        idle()
        val sheet = page.childFragmentManager.fragments.filterIsInstance<MyCollageActionSheet>().single()
        val rows = ListBinding.bind(sheet.requireView()).recyclerView
        val at = (rows.adapter as MenuAdapter).currentList.indexOf(action)
        tap(awaitFrames { rows.findViewHolderForAdapterPosition(at)?.itemView?.takeIf { it.width > 0 && it.height > 0 } }!!)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theSavedCollageIsListed_previewed_andOpensAgain() {
        val id = savedCollage()
        val (_, page) = myCollages()
        tap(awaitFrames { tile(page, id) }!!.checkableImage)

        val preview = page.childFragmentManager.fragments.filterIsInstance<MyCollagePreviewFragment>().single()
        val shown = await { firstList(preview.requireView())?.takeIf { it.adapter!!.itemCount > 0 } }!!
        assertEquals(id, shown.adapter!!.getItemId(0))
        // The preview's menu is the shown collage's own.
        tap(awaitFrames { CollageDetailBinding.bind(preview.requireView()).actionButton.takeIf { it.width > 0 } }!!)
        val sheet = page.childFragmentManager.fragments.filterIsInstance<MyCollageActionSheet>().single()
        assertTrue((ListBinding.bind(sheet.requireView()).recyclerView.adapter as MenuAdapter).currentList.isNotEmpty())
        sheet.dismiss()
        idle()

        // A tap on the previewed collage opens it in the editor again, holding the two picked photos.
        tap(CollageItemCardBinding.bind(awaitFrames { shown.findViewHolderForAdapterPosition(0) }!!.itemView).cardView)
        val editorIntent = made.started(DrasaLorActivity::class.java)!!
        assertEquals(id, editorIntent.getLongExtra("extra_collage_id", -1))
        reopened = Robolectric.buildActivity(DrasaLorActivity::class.java, editorIntent).setup()
        val collage = await(30_000) { reopened!!.get().findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget?.collage?.takeIf { it.id == id } }
        assertEquals(made.photos.toSet(), collage!!.scraps.map { (it as ImageScrapModel).image.url }.toSet())
    }

    @Test
    fun aCollageIsDeletedFromItsActions() {
        val id = savedCollage()
        val (_, page) = myCollages()
        tap(awaitFrames { tile(page, id) }!!.overlayLayout.root)
        pick(page, CollageAction.Delete)
        // The confirmation's Delete, tapped in the dialog's own window.
        tap(awaitFrames { (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).takeIf { it.width > 0 } }!!)

        val db = GlobalContext.get().get<CollageDBHelper>()
        assertEquals(true, await { db.getCollageThumbnails().none { it.id == id }.takeIf { it } })
        assertEquals(true, await { (tile(page, id) == null).takeIf { it } })
    }

    @Test
    fun aCollageIsBackedUpToTheCloud() {
        app.server.verifyEmail()
        // Robolectric leaves the process name of the app that WorkManager keeps unset: WorkManager would
        // take this for a secondary process and leave the backup to JobScheduler instead of running it.
        (WorkManager.getInstance(app) as WorkManagerImpl).applicationContext.applicationInfo.processName = app.packageName
        PicUserSession.getInstance().apply {
            setAccessToken("token")
            set(Gson().fromJson("{\"id\":\"1\"}", PicUser::class.java))
        }
        val id = savedCollage()
        val (_, page) = myCollages()
        tap(awaitFrames { tile(page, id) }!!.overlayLayout.root)
        pick(page, CollageAction.Backup)

        val backups = Request.Builder().url(app.server.baseUrl() + "api/users/1/collage_backups").build()
        val listed = await(20_000) {
            OkHttpClient().newCall(backups).execute().use { it.body!!.string() }.takeIf { "\"total\":1" in it }
        }
        assertNotNull("the collage is backed up", listed)
        // The local collage is mapped to its backup (Room, off the main thread as the app reaches it).
        val mappings = GlobalContext.get().get<TelveRenDatabase>().getCollageDao()
        val worker = Executors.newSingleThreadExecutor()
        assertNotNull(await { worker.submit(Callable { mappings.findByLocalId(id) }).get() })
        worker.shutdown()
    }
}
