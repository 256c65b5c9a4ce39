/*
 * A RecyclerView holder that inflates one menu row and fills its icon, label, selection indicator
 * and new badge from an AdderMenuUIModel. The views are looked up once when the holder is built,
 * and each bind call sets all of them, so a recycled row keeps no state from its previous item.
 */
package com.garviria.renrenex.editor.view.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.editor.menu.ChangeLayoutAction
import app.imagesize.LayoutIds
import app.imagesize.ViewIds

class MenuItemViewHolder(parentView: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parentView.context).inflate(LayoutIds.menuItem, parentView, false)
) {
    private val icon: ImageView = itemView.findViewById(ViewIds.icon)
    private val titleText: TextView = itemView.findViewById(ViewIds.titleText)
    private val selectedIndicator: View = itemView.findViewById(ViewIds.selectedIndicator)
    private val newBadge: View = itemView.findViewById(ViewIds.newBadge)

    fun bind(item: AdderMenuUIModel) {
        icon.setImageDrawable(item.icon)
        titleText.text = item.label
        // The indicator is shown only when actionModel equals ChangeLayoutAction.
        selectedIndicator.visibility = if (item.actionModel == ChangeLayoutAction) {
            View.VISIBLE
        } else {
            View.GONE
        }
        newBadge.visibility = if (item.showBadge) View.VISIBLE else View.GONE
    }
}
