/*
 * Binds a BasicMenuItem row's icon, title text and click handling into the menu item layout, and
 * serves as the base for the color-text variant.
 */
package app.menu

import account.IdRes
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import settingsmenu.BasicMenuItem
import settingsmenu.MenuRow

open class IconMenuViewHolder(view: View, listener: MenuAdapter.MenuItemListener) :
    MenuItemViewHolder(view, listener) {

    /**
     * Resources and both child views are looked up once per holder and reused on every bind.
     */
    val resources: Resources = view.context.resources
    val icon: ImageView = view.findViewById(IdRes.menuIcon)
    val title: TextView = view.findViewById(IdRes.menuTitle)

    override fun bind(row: MenuRow) {
        // Rows that are not BasicMenuItem leave the view untouched, keeping any recycled content.
        val item = row as? BasicMenuItem ?: return

        icon.setImageDrawable(ResourcesCompat.getDrawable(resources, item.iconResId, null))
        title.text = resources.getText(item.textResId)
        // A click anywhere on the row reports onItemAction, not onItemClick, with the item's id.
        view.setOnClickListener { listener.onItemAction(item.id) }
    }
}
