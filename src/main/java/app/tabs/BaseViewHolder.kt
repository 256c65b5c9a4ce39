package app.tabs

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that shows one item of type T.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @JvmField
    protected var context: Context = itemView.context

    constructor(context: Context, itemView: View) : this(itemView) {
        this.context = context
    }

    abstract fun bind(item: T)
}
