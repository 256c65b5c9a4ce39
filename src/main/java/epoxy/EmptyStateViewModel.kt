package epoxy

import android.view.View
import com.airbnb.epoxy.EpoxyModel
import com.garviria.renrenex.google_beta.R

/**
 * The empty-state row at the head of a store list; the list can keep it hidden to hold the first
 * position.
 */
class EmptyStateViewModel : EpoxyModel<View>() {
    private var visibility = View.VISIBLE

    override fun getDefaultLayout(): Int = R.layout.store_empty_state

    fun key(key: CharSequence): EmptyStateViewModel = apply { id(key) }

    fun setVisibility(visibility: Int): EmptyStateViewModel = apply { this.visibility = visibility }

    override fun bind(view: View) {
        view.visibility = visibility
    }
}
