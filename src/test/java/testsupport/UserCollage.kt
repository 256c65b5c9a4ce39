package testsupport

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.content.store.view.preview.BaseBundlePreviewActivity
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.domain.FastModeLayoutPickerModel
import com.garviria.renrenex.editor.layoutpicker.domain.TabPickerContainer
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.view.LayoutPickerContainerView
import com.garviria.renrenex.editor.view.menu.AdderMenuAdapter
import com.garviria.renrenex.editor.view.menu.EditorToolBarView
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.multipage.DrasaLorActivity
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.renrenex.photopicker.view.MediaViewHolder
import com.garviria.renrenex.sharemenu.ShareMenuActivity
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity
import com.garviria.widget.view.CheckableImageView
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A collage made as the user makes one, in an app started as StartApplication: Home (from the launcher
 * intent) opens the photo picker with its create button; two of the user's own photos (the device's
 * MediaStore, [gallery]; of the colour [photoRgb]) picked and Done start the editor, which opens on the
 * layouts made from them (closed with their done button); the editor's Done saves the collage and opens
 * the share menu on it.
 * [close] it before Koin stops.
 */
class UserCollage(private val app: Application, private val photoRgb: Int = 0) {
    val gallery = DeviceGallery()

    /** The two photos picked (their MediaStore uris). */
    lateinit var photos: List<String>

    /** The editor, started from the picker's intent. */
    lateinit var screen: ActivityController<DrasaLorActivity>

    /** The editor's session (once it has loaded the collage). */
    val editor: DrasaLorWidget
        get() = widget!!

    private val widget: DrasaLorWidget?
        get() = screen.get().findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget

    /** The editor's pages (the MultiPage scope it opens). */
    val pages: MultiPageScopedRepository
        get() = GlobalContext.get().getScope("MultiPage").get()

    /** The next screen of [screen]'s class that the app starts (others started meanwhile are passed over). */
    fun started(screen: Class<*>, timeoutMs: Long = 30_000): Intent? {
        var found: Intent? = null
        return await(timeoutMs) {
            found = found ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            found
        }
    }

    /**
     * Home -> picker -> two photos -> Done -> the editor holding them, which opens its layout picker on
     * the layouts made from them (the fast creation): the picker, once the first layout is applied.
     */
    fun openFastLayouts(): LayoutPickerContainerView {
        // Robolectric reports 0 bytes free, which makes limitSizeToMemory ask Glide for a 0x0 photo.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 1L shl 30 })
        photos = listOf(gallery.addImage(1, "camera", rgb = photoRgb), gallery.addImage(2, "camera", rgb = photoRgb)).map { it.toString() }
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        shadowOf(app).clearNextStartedActivities()
        tap(home.findViewById(R.id.btn_create))
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, started(PhotoPickerActivity::class.java)!!).setup().get()
        repeat(2) { tap(pickerTiles(picker)!![it].image) }
        tap(picker.findViewById(R.id.done_button))
        screen = Robolectric.buildActivity(DrasaLorActivity::class.java, started(DrasaLorActivity::class.java)!!).setup()
        await(60_000) { widget?.takeIf { it.collage.scraps.size == 2 } }!!
        firstFastLayout(screen.get())
        return fastLayouts(screen.get())
    }

    /** [openFastLayouts], closed: the editor on its adder bar, once its page preview is rendered. */
    fun openEditor(): DrasaLorWidget {
        openFastLayouts()
        closeFastLayouts(screen.get())
        // A page render that ends later writes back the page list it began with: Done waits for it.
        await(60_000) { pages.states.singleOrNull()?.takeIf { it.imagePath.isNotEmpty() } }!!
        return editor
    }

    /** The editor's Done (its toolbar's action button) tapped: the intent of the share menu it opens on the saved collage. */
    fun done(): Intent {
        val button = screen.get().findViewById<EditorToolBarView>(R.id.toolbar).findViewById<View>(R.id.actionButton)
        tap(await(30_000) { button.takeIf { it.isEnabled } }!!)
        return started(ShareMenuActivity::class.java, 60_000)!!
    }

    /** Leaves the editor (destroyed, which closes its pages' scope). */
    fun closeEditor() {
        if (::screen.isInitialized && !screen.get().isDestroyed) screen.pause().stop().destroy()
    }

    fun close() {
        closeEditor()
        gallery.close()
    }

    companion object {
        /**
         * The photo picker's [count] photo tiles, each shown whole with its picture, as the screen lays
         * them out; null if they do not show. The list is laid out again once the gallery's photos come,
         * so frames go on meanwhile.
         */
        fun pickerTiles(picker: PhotoPickerActivity, count: Int = 2): List<MediaViewHolder>? = awaitFrames {
            picker.findViewById<RecyclerView>(R.id.recyclerView)?.let { list ->
                (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<MediaViewHolder>()
                    .filter { it.image.drawable != null && Rect().let { shown -> it.image.getGlobalVisibleRect(shown) && shown.height() == it.image.height } }
                    .takeIf { it.size == count }
            }
        }

        /** A photo tile's picture, which takes its tap and shows its tick. */
        val MediaViewHolder.image: CheckableImageView
            get() = itemView.findViewById(R.id.checkableImage)

        /** The layout picker that [editor] opens on the photos it was started with (the fast creation). */
        fun fastLayouts(editor: DrasaLorActivity): LayoutPickerContainerView {
            val shown = editor.findViewById<ViewGroup>(R.id.view_picker_container)
            return awaitFrames { shown.allViews.filterIsInstance<LayoutPickerContainerView>().firstOrNull() }!!
        }

        /** Of [fastLayouts], the first layout once it is applied to the collage (an editor on two or more photos applies it). */
        fun firstFastLayout(editor: DrasaLorActivity): LayoutOption {
            fastLayouts(editor)
            val widget = editor.findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget!!
            val layouts = widget.state.filterIsInstance<TabPickerContainer>().single().state.filterIsInstance<FastModeLayoutPickerModel>().single()
            return awaitFrames(60_000) { layouts.getSelectedOption()?.takeIf { widget.collage.grid.equalsLayout(it.collage.grid) } }!!
        }

        /** The editor's adder bar item named [label], brought to the bar's start as a user scrolls to it. */
        fun adderItem(editor: Activity, label: String): View {
            val adder = editor.findViewById<RecyclerView>(R.id.adder_recycler_view)
            val at = awaitFrames { (adder.adapter as AdderMenuAdapter).currentList.indexOfFirst { it.label == label }.takeIf { it >= 0 } }!!
            (adder.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(at, 0)
            return awaitFrames { adder.findViewHolderForAdapterPosition(at)?.itemView?.takeIf { !adder.isLayoutRequested } }!!
        }

        /**
         * The page that a bundle [preview]'s pager shows, once its sheet has slid in from the bottom edge.
         * Each new status gives the pager new pages, so it is looked up each time.
         */
        fun previewPage(preview: BaseBundlePreviewActivity): View = awaitFrames {
            preview.supportFragmentManager.fragments.firstOrNull { it.view?.isAttachedToWindow == true }?.view
                ?.takeIf { preview.findViewById<View>(R.id.contentFrame).translationY == 0f }
        }!!

        /** [fastLayouts] closed with the picker's done button, as the user closes it: the adder bar is back. */
        fun closeFastLayouts(editor: DrasaLorActivity) {
            tap(awaitFrames { fastLayouts(editor).findViewById<View>(LayoutPickerIds.btnDone).takeIf { it.width > 0 } }!!)
            awaitFrames { editor.findViewById<View>(R.id.adder_recycler_view).takeIf { it.isShown } }!!
        }
    }
}
