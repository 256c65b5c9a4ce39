/*
 * Binds a toggle-button row: the button shows the item's text and checked state, and its taps go
 * to the listener's onItemClick.
 */
package app.menu

import android.view.View
import android.widget.ToggleButton
import account.IdRes
import settingsmenu.MenuRow
import settingsmenu.ToggleButtonMenuItem

internal class ToggleViewHolder(
	view: View,
	listener: MenuAdapter.MenuItemListener
) : IconMenuViewHolder(view, listener) {
	private val toggleButton: ToggleButton = view.findViewById(IdRes.toggleButton)

	override fun bind(row: MenuRow) {
		super.bind(row)
		(row as? ToggleButtonMenuItem)?.let { item ->
			view.setOnClickListener(null)
			toggleButton.apply {
				setOnClickListener { onToggleClick(item, this, it) }
				text = item.buttonText
				isChecked = item.checked
			}
		}
	}

	private fun onToggleClick(item: ToggleButtonMenuItem, toggleButton: ToggleButton, view: View) {
		listener.onItemClick(item.id)
		// A tap has already flipped the button, and resetting it to item.checked keeps it showing
		// the model state until a rebind brings new data.
		toggleButton.isChecked = item.checked
	}
}
