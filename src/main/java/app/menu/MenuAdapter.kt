/*
 * Feeds a list of MenuRow values to a RecyclerView, choosing a holder class and a layout for each
 * row from its uiType. The enum ordinal serves as the view type: getItemViewType returns it and
 * onCreateViewHolder turns it back into a MenuItemType, so both calls must read the same enum
 * order. Every holder receives the same listener.
 */
package app.menu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import settingsmenu.MenuItemId
import settingsmenu.MenuItemType
import settingsmenu.MenuRow

class MenuAdapter(pageRows: List<MenuRow>, private val listener: MenuItemListener) :
    RecyclerView.Adapter<MenuItemViewHolder>() {
    private var items: List<MenuRow> = pageRows

    interface MenuItemListener {
        fun onItemClick(itemId: MenuItemId)
        fun onItemAction(itemId: MenuItemId)
    }

    /**
     * Replaces the list reference as a whole and redraws every row; the caller's list is kept as
     * given.
     */
    fun setItems(newPageRows: List<MenuRow>) {
        items = newPageRows
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        // A row whose uiType has ordinal n yields view type n in getItemViewType and maps back
        // here to that same constant.
        val menuItemType = MenuItemType.values()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(
            MenuItemViewHolder.getLayoutRes(menuItemType),
            parent,
            false
        )

        // The when covers every MenuItemType with no else, so a new constant will not compile
        // until it is given a holder.
        return when (menuItemType) {
            MenuItemType.DIVIDER -> {
                SpacerViewHolder(view, listener)
            }
            MenuItemType.BASIC_MENU_ITEM -> {
                IconMenuViewHolder(view, listener)
            }
            MenuItemType.COLOR_TEXT_MENU_ITEM -> {
                ColorTextMenuViewHolder(view, listener)
            }
            MenuItemType.ACCOUNT_MENU_ITEM -> {
                ImageItemViewHolder(view, listener)
            }
            MenuItemType.TOGGLE_BUTTON_MENU_ITEM -> {
                ToggleViewHolder(view, listener)
            }
            MenuItemType.SWITCH_MENU_ITEM -> {
                SwitchViewHolder(view, listener)
            }
            // This type reuses SpacerViewHolder while its layout comes from menuSocialSwitchItem.
            MenuItemType.SOCIAL_SWITCH_TEXT_MENU_ITEM -> {
                SpacerViewHolder(view, listener)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return items[position].uiType.ordinal
    }
}
