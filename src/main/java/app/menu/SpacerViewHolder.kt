/*
 * Holds spacer rows: bind ignores the row and changes nothing on the view.
 */
package app.menu

import android.view.View
import settingsmenu.MenuRow

internal class SpacerViewHolder(
    view: View,
    listener: MenuAdapter.MenuItemListener
) : MenuItemViewHolder(view, listener) {

    override fun bind(row: MenuRow) {
    }
}
