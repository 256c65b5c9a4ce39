/*
 * Binds an account row: it shows the remote profile image through Glide when a URL exists,
 * otherwise the bundled icon, and reports taps as item actions.
 */
package app.menu

import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import settingsmenu.AccountMenuItem
import settingsmenu.MenuRow

internal class ImageItemViewHolder(
    view: View,
    listener: MenuAdapter.MenuItemListener
) : IconMenuViewHolder(view, listener) {

    /**
     * Rows that are not an AccountMenuItem are left untouched, and super.bind is not called, so
     * icon, title and click handling are set only here.
     */
    override fun bind(row: MenuRow) {
        (row as? AccountMenuItem)?.let { item ->
            item.userProfileIconUrl
                ?.let { url ->
                    view.context
                        .let { context ->
                            Glide.with(context)
                                .load(url)
                                .into(icon)
                        }
                } ?: icon.setImageDrawable(
                ResourcesCompat.getDrawable(resources, item.iconResId, null)
            )

            // A null userName falls back to the text resource.
            title.text = item.userName ?: resources.getText(item.textResId)

            view.setOnClickListener { onItemClick(item, it) }
        }
    }

    private fun onItemClick(item: AccountMenuItem, view: View) {
        listener.onItemAction(item.id)
    }
}
