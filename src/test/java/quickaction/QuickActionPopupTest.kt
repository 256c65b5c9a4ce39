/*
 * Builds a QuickActionPopup on the application context with a bare View as its anchor, adds two
 * items with null icons, and inspects the second row through itemContainer. The listener keeps
 * only its position and action-id arguments. Clicking row 1 must report position 1 and the item's
 * own id 7, so the listener must get both values and not confuse them.
 */
package quickaction

import android.app.Application
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * An item without an icon shows only its title, and a click on it reports its position and id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuickActionPopupTest {
    @Test
    fun aClickedItemReportsItsPositionAndId() {
        val context = RuntimeEnvironment.getApplication()
        val popup = QuickActionPopup<QuickActionItem>(context, View(context))
        popup.addItem(QuickActionItem(3, "Rename", null))
        popup.addItem(QuickActionItem(7, "Delete", null))
        var clicked: Pair<Int, Int>? = null
        popup.setItemClickListener { _, pos, actionId, _, _ -> clicked = pos to actionId }

        val second = popup.itemContainer.getChildAt(1)
        assertEquals("Delete", second.findViewById<TextView>(CategoryViewHolder.title).text.toString())
        // A null icon sets the icon view to GONE rather than INVISIBLE, so it takes no room next
        // to the title.
        assertEquals(View.GONE, second.findViewById<ImageView>(CategoryViewHolder.icon).visibility)

        second.performClick()
        assertEquals(1 to 7, clicked)
    }
}
