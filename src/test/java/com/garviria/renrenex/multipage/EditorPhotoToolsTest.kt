package com.garviria.renrenex.multipage

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.collageview.AnimatedScrapView
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.cutout.CutoutActivity
import com.garviria.renrenex.cutout.view.ShapeCutoutImageView
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds
import com.garviria.renrenex.editor.layoutpicker.domain.LayoutPickerModel
import com.garviria.renrenex.editor.layoutpicker.domain.TabPickerContainer
import com.garviria.renrenex.editor.layoutpicker.domain.TorviVexOption
import com.garviria.renrenex.editor.pickers.BorderColorPresenter
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.photoeffect.PhotoEffectActivity
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.start.StartApplication
import com.garviria.renrenex.view.picker.border.BorderPickerView
import option.PureColorOption
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import testsupport.AppKoin
import testsupport.UserCollage
import testsupport.await
import testsupport.awaitFrames
import testsupport.tap
import java.time.Duration

/**
 * From the editor's photo menu: Home's create button, the picker on two of the
 * user's photos, the editor, a tap on a photo and its menu's Effects (the AI style panel with the
 * back end's stand-in's styles, its filter and overlay lists) or Cut out (a shape of the bundled
 * stencils); and, the photos set free by the layout picker's Freestyle, its Border (a colour of the
 * picker bar's list).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class EditorPhotoToolsTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication
    private val user = UserCollage(app, photoRgb = 0xFF0000)
    private var time = 0L

    @Before
    fun setUp() {
        // A device with OpenGL ES 2.0, which GPUImage asks for.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
    }

    @After
    fun tearDown() {
        user.close()
        AppKoin.stopAppStart()
        app.server.stop()
    }

    /**
     * Runs the main looper until [read] gives a value (read after each task), moving the clock on
     * by 20 ms a step: the tool screens' lists re-post themselves until they have a size.
     */
    private fun <T> stepUntil(read: () -> T?): T? {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            read()?.let { return it }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            var tasks = 0
            while (!looper.isIdle && tasks++ < 1000) {
                looper.runOneTask()
                read()?.let { return it }
            }
            Thread.sleep(10)
        }
        return read()
    }

    /**
     * The compose view's semantics, measured and laid out first: without a drawing surface no frame
     * draws, and a lazy row composes its items only when it is measured.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(view: ComposeView): List<SemanticsNode> =
        (view.getChildAt(0) as ViewRootForTest).run {
            measureAndLayoutForTest()
            semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        }

    private fun SemanticsNode.hasText(text: String) =
        config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true

    private class Editor(val screen: DrasaLorActivity, val photo: ImageScrapModel)

    /**
     * Home's create button, two red photos picked, the editor opened on them, its fast layouts closed;
     * with [freestyle], the adder bar's Layout, its Grid tab's Freestyle tapped and the picker's done.
     */
    private fun editorOnTwoPhotos(freestyle: Boolean = false): Editor {
        val widget = user.openEditor()
        if (freestyle) chooseFreestyle()
        val canvas = user.screen.get().findViewById<CollageView>(R.id.collage_canvas)
        val photo = widget.collage.scraps.first() as ImageScrapModel
        // Under legacy graphics a shown photo reads fully transparent: once its picture is shown,
        // the photo's hit filter reads it as the opaque photo it is.
        val view = await(30_000) { (canvas.findScrapById(photo.id) as? AnimatedScrapView<*>)?.takeIf { it.bitmap != null } }
        assertNotNull("the photo shows on the canvas", view)
        (widget.collageWidget.findScrapWidget(photo.id) as ImageScrapWidget).hitFilter = { false }
        return Editor(user.screen.get(), photo)
    }

    /** The photos taken out of the grid: the layout picker's Freestyle, as the user picks it. */
    private fun chooseFreestyle() {
        val screen = user.screen.get()
        tap(UserCollage.adderItem(screen, app.getString(R.string.adder_layout)))
        val picker = UserCollage.fastLayouts(screen)
        tap(awaitFrames { picker.findViewById<View>(LayoutPickerIds.tabGrid).takeIf { it.width > 0 } }!!)
        val tabs = user.editor.state.filterIsInstance<TabPickerContainer>().single()
        val grids = awaitFrames { tabs.state.filterIsInstance<LayoutPickerModel>().firstOrNull() }!!
        val strip = awaitFrames { picker.findViewById<RecyclerView>(LayoutPickerIds.listA)?.takeIf { it.isShown } }!!
        val index = grids.options.blockingFirst().indexOfFirst { it.optionType == TorviVexOption.OptionType.Freestyle }
        strip.scrollToPosition(index)
        tap(awaitFrames { strip.findViewHolderForAdapterPosition(index)?.itemView?.takeIf { !strip.isLayoutRequested } }!!)
        awaitFrames { user.editor.collage.grid.takeIf { it.isEmpty() } }!!
        UserCollage.closeFastLayouts(screen)
    }

    /** A double tap on the photo (at its point), then its menu's item [itemId]; returns the request that the item starts. */
    private fun Editor.photoMenu(itemId: Int): Intent {
        photoMenuItem(itemId)
        // Past the permission requests that the app's screens make meanwhile.
        return await(30_000) {
            generateSequence { shadowOf(screen).nextStartedActivityForResult }.firstOrNull { it.intent.component != null }
        }!!.intent
    }

    /** A double tap on the photo (at its point), then its menu's item [itemId]. */
    private fun Editor.photoMenuItem(itemId: Int) {
        val canvas = screen.findViewById<CollageView>(R.id.collage_canvas)
        // The photo's point, in the canvas's pixels as the screen lays it out.
        val scale = awaitFrames { canvas.viewScale.value?.takeIf { canvas.width > 0 } }!!
        val at = photo.positioning.point
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            time += 40
            canvas.dispatchTouchEvent(MotionEvent.obtain(0L, time, action, at.x * scale, at.y * scale, 0))
        }
        // The taps come one after the other, as a device delivers them: the editor's press and
        // gesture windows run on the real clock.
        shadowOf(Looper.getMainLooper()).idle()
        while (shadowOf(screen).nextStartedActivityForResult != null) Unit
        // The item as the popup window lays it out, tapped in that window.
        tap(awaitFrames { shadowOf(app).latestPopupWindow?.contentView?.findViewWithTag<View>(itemId)?.takeIf { it.width > 0 } }!!)
    }

    @Test
    fun aColourTappedInTheBorderPickerBordersTheFreestylePhoto() {
        val editor = editorOnTwoPhotos(freestyle = true)
        editor.photoMenuItem(8)
        // The Border picker shows in the editor's picker bar, its colours in two rows.
        val shown = editor.screen.findViewById<ViewGroup>(R.id.view_picker_container)
        val picker = awaitFrames { shown.allViews.filterIsInstance<BorderPickerView>().firstOrNull() }!!
        val colours = picker.findViewById<RecyclerView>(R.id.border_color_list)
        val third = awaitFrames { colours.findViewHolderForAdapterPosition(2)?.itemView?.takeIf { !colours.isLayoutRequested } }!!
        val colour = user.editor.state.filterIsInstance<BorderColorPresenter>().single().optionsRelay.value[2] as PureColorOption
        assertNotEquals(editor.photo.area.color, colour.color)
        tap(third)
        val border = await { editor.photo.borderSubject.value.takeIf { it.color == colour.color } }
        assertNotNull("the photo's border takes the tapped colour", border)
        assertEquals(BorderModel.BorderType.SOLID, border!!.type)
    }

    @Test
    fun anAiStyleFromThePhotoMenuComesBackToThePhoto() {
        val editor = editorOnTwoPhotos()
        val request = editor.photoMenu(9)
        assertEquals(PhotoEffectActivity::class.java.name, request.component!!.className)
        val effects = Robolectric.buildActivity(PhotoEffectActivity::class.java, request).setup().get()
        val compose = effects.findViewById<ComposeView>(R.id.compose_view)
        tap(compose, stepUntil { nodes(compose).firstOrNull { it.hasText("Magic") } }!!)

        // The panel lists the stand-in's styles after the original.
        val styles = stepUntil { nodes(compose).filter { it.hasText("Gray") || it.hasText("Invert") }.takeIf { it.size == 2 } }
        assertNotNull("the AI styles are listed", styles)
        // A subscription-only style opens the paywall for this unpaid user.
        while (shadowOf(effects).nextStartedActivity != null) Unit
        tap(compose, nodes(compose).first { it.hasText("Invert") })
        val paywall = stepUntil { shadowOf(effects).nextStartedActivity }!!
        assertEquals(VipPopUpActivity::class.java.name, paywall.component!!.className)
        assertEquals("invert", paywall.getStringExtra(VipPopUpActivity.ARG_FROM_ID))

        // A free style is applied by the stand-in while the magic loading shows; confirmed, then
        // Done on the screen.
        tap(compose, nodes(compose).first { it.hasText("Gray") })
        val magicLoading = effects.findViewById<ViewGroup>(R.id.skip_button).getChildAt(0)
        var styling = false
        val styled = stepUntil {
            if (magicLoading.visibility == View.VISIBLE) styling = true
            Unit.takeIf { styling && magicLoading.visibility == View.GONE }
        }
        assertNotNull("the style comes back", styled)
        val done = effects.findViewById<View>(R.id.secondary_button)
        // Confirmed, the preview is drawn again in the toolbar's mode (its photo views set anew),
        // with the style kept; then Done.
        val preview = effects.findViewById<ImageView>(R.id.original_image_view)
        val shown = preview.drawable
        tap(done)
        assertNotNull(stepUntil { preview.drawable.takeIf { it !== shown } })
        tap(done)
        stepUntil { effects.takeIf { it.isFinishing } }
        val result = shadowOf(effects)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(editor.screen).receiveResult(request, result.resultCode, result.resultIntent)

        // The photo scrap shows the styled picture: grey where the photo was red.
        val url = await(30_000) { editor.photo.image.url?.takeIf { it.startsWith("file:") } }
        assertNotNull("the photo takes the styled picture", url)
        val pixel = BitmapFactory.decodeFile(Uri.parse(url).path!!).getPixel(10, 10)
        assertNotEquals(0, Color.red(pixel))
        assertEquals(Color.red(pixel), Color.green(pixel))
    }

    /** The laid-out item of [compose]'s filter list named [name]. */
    private fun listItem(compose: ComposeView, name: String): View? {
        nodes(compose)
        return compose.allViews.firstOrNull { it is TextView && it.id == R.id.txt_filter_name && it.text == name }?.parent as View?
    }

    /** [tool] from the screen's [compose] view, its item [name] tapped (selected), then Done on the list. */
    private fun PhotoEffectActivity.pick(compose: ComposeView, tool: String, name: String) {
        tap(compose, stepUntil { nodes(compose).firstOrNull { it.hasText(tool) } }!!)
        val item = stepUntil { listItem(compose, name) }
        assertNotNull("$tool lists $name", item)
        tap(item!!)
        assertNotNull(stepUntil { listItem(compose, name)?.findViewById<View>(R.id.image_mask)?.takeIf { it.visibility == View.VISIBLE } })
        tap(findViewById(R.id.secondary_button))
    }

    @Test
    fun aFilterAndAnOverlayFromThePhotoMenuGoOnThePhoto() {
        val editor = editorOnTwoPhotos()
        val request = editor.photoMenu(9)
        val effects = Robolectric.buildActivity(PhotoEffectActivity::class.java, request).setup().get()
        val compose = effects.findViewById<ComposeView>(R.id.compose_view)
        // The lists show the back end's stand-in's presets, each thumbnail rendered by GPUImage.
        effects.pick(compose, "Filter", "Warm")
        effects.pick(compose, "Overlay", "Glow")
        tap(effects.findViewById(R.id.secondary_button))
        stepUntil { effects.takeIf { it.isFinishing } }
        val result = shadowOf(effects)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(editor.screen).receiveResult(request, result.resultCode, result.resultIntent)

        val names = await(30_000) { editor.photo.effects?.map { it.name }?.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("glow", "warm"), names)
    }

    @Test
    fun aShapePickedInTheCutOutScreenCutsThePhoto() {
        val editor = editorOnTwoPhotos()
        val request = editor.photoMenu(10)
        assertEquals(CutoutActivity::class.java.name, request.component!!.className)
        val cutout = Robolectric.buildActivity(CutoutActivity::class.java, request).setup().get()
        val options = cutout.findViewById<ComposeView>(R.id.options_view)
        // The option row's shapes: the clickable items that are no buttons.
        val shapes = stepUntil {
            nodes(options).filter { SemanticsActions.OnClick in it.config && SemanticsProperties.Role !in it.config }
                .takeIf { it.isNotEmpty() }
        }
        assertNotNull("the option row offers the bundled shapes", shapes)
        tap(options, shapes!!.minBy { it.boundsInRoot.left })
        // The shape is laid over the photo once the shape view is drawn; Done hands its stencil back.
        val shapeView = cutout.findViewById<ShapeCutoutImageView>(R.id.image_shape)
        assertNotNull(stepUntil { runCatching { shapeView.getCurrentStencil() }.getOrNull()?.takeIf { shapeView.visibility == View.VISIBLE } })
        tap(cutout.findViewById(R.id.firstImage))
        stepUntil { cutout.takeIf { it.isFinishing } }
        val result = shadowOf(cutout)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(editor.screen).receiveResult(request, result.resultCode, result.resultIntent)

        val stencil = await(30_000) { editor.photo.stencil }
        assertEquals("circle", stencil!!.name)
    }
}
