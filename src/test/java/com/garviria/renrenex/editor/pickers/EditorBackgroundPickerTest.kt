package com.garviria.renrenex.editor.pickers

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import com.garviria.coloreditor.ColorEditorActivity
import com.garviria.renrenex.backgroundadjuster.view.BackgroundAdjusterActivity
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.content.store.view.preview.background.BackgroundBundlePreviewActivity
import com.garviria.renrenex.editor.layoutpicker.view.background.StandaloneBackgroundPickerView
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.start.StartApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import testsupport.AppKoin
import testsupport.awaitFrames
import testsupport.tap
import testsupport.UserCollage

/**
 * In the editor: Home's create button, two photos picked, the editor opened by the picker's
 * intent, its adder bar's Background item. The background picker lists the app's colours and the
 * background bundles (built in and the back end's); a colour tapped colours the collage, the colour
 * wheel opens the colour editor whose colour comes back, with a pattern picked the adjust button
 * opens the background adjuster whose move comes back, and the back end's free bundle, downloaded
 * from its preview, gives the collage one of its backgrounds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class EditorBackgroundPickerTest {
    private val app = RuntimeEnvironment.getApplication() as StartApplication
    private val user = UserCollage(app)

    @After
    fun tearDown() {
        user.close()
        AppKoin.stopAppStart()
        app.server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The strip's item at [position], scrolled to as a user would. */
    private fun RecyclerView.item(position: Int): View {
        scrollToPosition(position)
        return awaitFrames { findViewHolderForAdapterPosition(position) }!!.itemView
    }

    /** The next activity [from] starts for a result of [activity]'s class (others passed over). */
    private fun startedForResult(from: Activity, activity: Class<*>): ShadowActivity.IntentForResult {
        var found: ShadowActivity.IntentForResult? = null
        awaitFrames { found = found ?: generateSequence { shadowOf(from).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == activity.name }; found }
        return found!!
    }

    @Test
    fun theBackgroundPickerListsColoursAndBundles_andItsColourWheelAndAdjusterAnswer() {
        val editor = user.openEditor().let { user.screen.get() }
        val collage = awaitFrames { editor.findViewById<CollageView>(R.id.collage_canvas).drasaLorWidget?.collage?.takeIf { it.scraps.size == 2 } }!!

        // The adder bar's Background item.
        tap(UserCollage.adderItem(editor, app.getString(R.string.adder_background)))
        val picker = awaitFrames { editor.window.decorView.allViews.filterIsInstance<StandaloneBackgroundPickerView>().firstOrNull() }!!
        val items = picker.findViewById<RecyclerView>(R.id.primaryList)
        val bundles = picker.findViewById<RecyclerView>(R.id.secondaryList)

        // The colour wheel and the app's seven colours; the two built-in bundles and the back end's two.
        assertNotNull(awaitFrames { items.takeIf { it.adapter?.itemCount == 8 } })
        assertNotNull(awaitFrames { bundles.takeIf { it.adapter?.itemCount == 4 } })

        // A colour tapped colours the collage.
        tap(items.item(2).findViewById<View>(R.id.checkable_view))
        idle()
        assertTrue(collage.background.url, collage.background.url.endsWith("startercolor.bundle/black.png"))

        // The colour wheel opens the colour editor; its hue bar half way and full saturation give cyan.
        tap(items.item(0).findViewById<View>(R.id.magic_color_layout))
        val wheel = startedForResult(editor, ColorEditorActivity::class.java)
        val colourEditor = Robolectric.buildActivity(ColorEditorActivity::class.java, wheel.intent).setup().get()
        colourEditor.findViewById<View>(R.id.hue_seek_bar).tapAt(0.5f)
        colourEditor.findViewById<View>(R.id.saturation_seek_bar).tapAt(1f)
        tap(colourEditor.findViewById<View>(R.id.confirm_button))
        shadowOf(editor).receiveResult(wheel.intent, shadowOf(colourEditor).resultCode, shadowOf(colourEditor).resultIntent)
        val hsv = awaitFrames { collage.background.color?.let { FloatArray(3).apply { Color.colorToHSV(it.value, this) } }?.takeIf { it[1] > 0.5f } }!!
        assertEquals(180f, hsv[0], 10f)

        // The built-in pattern bundle lists its patterns; one tapped tiles the collage.
        tap(bundles.item(1).findViewById<View>(R.id.backgroundBundleCard))
        tap(awaitFrames { items.takeIf { it.adapter?.itemCount == 3 } }!!.item(0).findViewById<View>(R.id.checkable_view))
        val pattern = awaitFrames { collage.background.takeIf { it.url.endsWith("starterbgpattern.bundle/stripes.png") } }!!
        assertTrue(pattern.isTile)

        // The adjust button beside the picker opens the adjuster; the background dragged there
        // moves on the collage.
        val adjust = awaitFrames { editor.findViewById<View>(R.id.duplicate_action)?.takeIf { it.isShown && it.width > 0 } }!!
        tap(adjust)
        val adjusting = startedForResult(editor, BackgroundAdjusterActivity::class.java)
        val adjusterScreen = Robolectric.buildActivity(BackgroundAdjusterActivity::class.java, adjusting.intent).setup()
        val adjuster = adjusterScreen.get()
        val area = adjuster.findViewById<View>(R.id.background_preview_container)
        // A drag moves the background once its image has loaded (the screen keeps the move in its state).
        val centreX = { Bundle().also { adjusterScreen.saveInstanceState(it) }.getFloat("key_save_state_user_adjust_point_at_center_x", Float.NaN) }
        val before = collage.background.transformation.pointAtCollageCenter.x
        val moved = awaitFrames {
            val now = SystemClock.uptimeMillis()
            area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40f, 40f, 0))
            area.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 77f, 40f, 0))
            area.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 77f, 40f, 0))
            centreX().takeIf { !it.isNaN() && it != before }
        }!!
        tap(adjuster.findViewById<View>(R.id.confirm_button))
        shadowOf(editor).receiveResult(adjusting.intent, shadowOf(adjuster).resultCode, shadowOf(adjuster).resultIntent)
        assertEquals(moved, awaitFrames { collage.background.transformation.pointAtCollageCenter.x.takeIf { it != before } }!!, 0.001f)

        // The back end's free Pastel bundle opens its preview, whose download button downloads it
        // and hands it back; the picker lists its backgrounds, and one tapped is the collage's.
        tap(bundles.item(2).findViewById<View>(R.id.backgroundBundleCard))
        val previewing = startedForResult(editor, BackgroundBundlePreviewActivity::class.java)
        val preview = Robolectric.buildActivity(BackgroundBundlePreviewActivity::class.java, previewing.intent).setup().get()
        tap(UserCollage.previewPage(preview).findViewById(R.id.primary_button))
        awaitFrames { preview.takeIf { it.isFinishing } }!!
        shadowOf(editor).receiveResult(previewing.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        tap(awaitFrames { items.takeIf { it.adapter?.itemCount == 2 } }!!.item(0).findViewById<View>(R.id.checkable_view))
        assertNotNull(awaitFrames { collage.background.url.takeIf { it.endsWith("bg_pink.png") } })
    }

    /** The adjuster opened without its extras closes, and is destroyed without a crash. */
    @Test
    fun theAdjusterWithoutItsExtrasCloses() {
        val adjusterScreen = Robolectric.buildActivity(BackgroundAdjusterActivity::class.java).setup()
        assertTrue(adjusterScreen.get().isFinishing)
        adjusterScreen.destroy()
    }

    /** A tap at [fraction] of the view's width. */
    private fun View.tapAt(fraction: Float) {
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * fraction, height / 2f, 0))
        dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, width * fraction, height / 2f, 0))
    }
}
