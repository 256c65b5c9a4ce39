package app.tabs

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that shows one item of type T.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    constructor(context: Context, itemView: View) : this(itemView)

    abstract fun bind(item: T)
}
