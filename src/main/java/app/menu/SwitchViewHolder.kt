/*
 * Binds a switch row: the parent class fills the shared parts, then the switch shows the item's
 * checked state and reports taps as item actions.
 */
package app.menu

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import account.IdRes
import settingsmenu.MenuRow
import settingsmenu.SwitchMenuItem

internal class SwitchViewHolder(view: View, listener: MenuAdapter.MenuItemListener) :
    IconMenuViewHolder(view, listener) {
    private val switchView: SwitchCompat = view.findViewById(IdRes.switchButton)

    override fun bind(row: MenuRow) {
        super.bind(row)
        (row as? SwitchMenuItem)?.let { item ->
            switchView.setOnClickListener { onSwitchClick(item, it) }
            // Setting isChecked does not fire the click listener, so binding sends no action.
            switchView.isChecked = item.checked
        }
    }

    private fun onSwitchClick(item: SwitchMenuItem, view: View) {
        listener.onItemAction(item.id)
    }
}
