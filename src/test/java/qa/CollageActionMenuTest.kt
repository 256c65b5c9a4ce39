/*
 * Checks under Robolectric that a CollageActionMenu shown over a canvas in a set-up activity lays
 * the presenter's actions out in a popup window, and that clicks on its items reach the
 * presenter's actionSubject. The presenter is built and its subject subscribed before show(), so
 * every action sent after that is recorded in order.
 */
package qa

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.menu.BringToFrontMenuItem
import com.garviria.renrenex.editor.menu.CopyAction
import com.garviria.renrenex.editor.menu.DeleteAction
import com.garviria.renrenex.editor.menu.EffectsMenuItem
import com.garviria.renrenex.editor.menu.MenuAction
import com.garviria.renrenex.editor.menu.CollageMenuPresenter
import com.garviria.renrenex.editor.menu.MenuStyle
import com.garviria.renrenex.editor.menu.PushToBottomAction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import quickaction.CategoryViewHolder

/**
 * A scrap's quick-action menu: five actions fill two rows (three, then two), and a tap on an item
 * sends the action of that item back to the menu's presenter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageActionMenuTest {

    @Test
    fun aTappedItemSendsItsActionToThePresenter() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val canvas = FrameLayout(activity)
        activity.setContentView(canvas)
        // Five actions, the count that makes the menu fill its second row only partly.
        val actions = listOf(DeleteAction, CopyAction, BringToFrontMenuItem, PushToBottomAction, EffectsMenuItem)
        val presenter = CollageMenuPresenter(actions, CBPointF(10f, 20f), MenuStyle.CONTEXT)
        // test() subscribes a TestObserver now, so actions emitted by the later clicks are kept in
        // the order they arrive.
        val sent = presenter.actionSubject.test()

        CollageActionMenu(canvas, presenter, 2f).show()

        // The menu opens in a PopupWindow rather than inside the canvas, so its content is found
        // through the application shadow's latest popup window.
        val content = shadowOf(activity.application).latestPopupWindow.contentView
        val rows = content.findViewById<ViewGroup>(CategoryViewHolder.gridContainer)
        assertEquals(2, rows.childCount)
        // Each row's child count, in row order: with five actions the first row must hold three
        // and the second two.
        assertEquals(listOf(3, 2), (0 until rows.childCount).map { (rows.getChildAt(it) as ViewGroup).childCount })

        // Clicking the views tagged 5 and then 9 must send exactly BringToFront and then Effects,
        // and no other action.
        content.findViewWithTag<View>(5).performClick()
        content.findViewWithTag<View>(9).performClick()
        sent.assertValues(BringToFrontMenuItem as MenuAction, EffectsMenuItem)
    }
}
