/*
 * Menu row holder that binds icon, title and click handling as IconMenuViewHolder does, then
 * colors the title from a TextColorMenuItem's color resource.
 */
package app.menu

import android.view.View
import androidx.core.content.ContextCompat
import settingsmenu.MenuRow
import settingsmenu.TextColorMenuItem

class ColorTextMenuViewHolder(view: View, listener: MenuAdapter.MenuItemListener) :
    IconMenuViewHolder(view, listener) {

    override fun bind(row: MenuRow) {
        super.bind(row)
        val item = row as? TextColorMenuItem ?: return

        title.setTextColor(ContextCompat.getColor(view.context, item.textColorResId))
    }
}
