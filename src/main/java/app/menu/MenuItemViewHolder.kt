/*
 * Base for every menu row holder: it keeps the row view and the listener for subclasses and maps
 * each MenuItemType to its layout resource.
 */
package app.menu

import account.MenuDimens
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import settingsmenu.MenuItemType
import settingsmenu.MenuRow

abstract class MenuItemViewHolder(
        val view: View,
        val listener: MenuAdapter.MenuItemListener
) : RecyclerView.ViewHolder(view) {

    /**
     * Called from MenuAdapter.onBindViewHolder each time a row is shown, including on recycled
     * holders.
     */
    abstract fun bind(row: MenuRow)

    companion object {
        fun getLayoutRes(type: MenuItemType): Int {
            // Exhaustive over the enum with no else, so adding a MenuItemType fails to compile
            // until it has a layout.
            return when (type) {
                MenuItemType.DIVIDER -> MenuDimens.menuDivider
                // Basic, account and color-text rows all share the menuItem layout.
                MenuItemType.BASIC_MENU_ITEM,
                MenuItemType.ACCOUNT_MENU_ITEM,
                MenuItemType.COLOR_TEXT_MENU_ITEM -> MenuDimens.menuItem
                MenuItemType.SWITCH_MENU_ITEM -> MenuDimens.menuSwitchItem
                MenuItemType.TOGGLE_BUTTON_MENU_ITEM -> MenuDimens.menuToggleItem
                MenuItemType.SOCIAL_SWITCH_TEXT_MENU_ITEM -> MenuDimens.menuSocialSwitchItem
            }
        }
    }
}
