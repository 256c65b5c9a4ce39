/*
 * Sealed base for page-list holders. Its bind() does nothing unless a subclass overrides it.
 */
package com.garviria.renrenex.multipage

import android.view.View
import androidx.recyclerview.widget.RecyclerView

sealed class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun bind() {}
}
