/*
 * Resizes its bound item view from width and height given in dp. The holder keeps the view, and
 * bind reads both fields on every bind, so a change to them takes effect at the next bind.
 */
package app.epoxy

import android.view.View
import android.view.ViewGroup.LayoutParams
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.garviria.util.android.ext.dpToPx
import resources.LayoutResources

/**
 * Size in dp; a null dimension matches the parent.
 */
abstract class SizedEpoxyModel : EpoxyModelWithHolder<SizedEpoxyModel.SizedHolder>() {
    var width: Int? = null
    var height: Int? = null

    override fun getDefaultLayout(): Int = LayoutResources.sizedItem

    class SizedHolder : EpoxyHolder() {
        var rootView: View? = null
            private set

        override fun bindView(itemView: View) {
            rootView = itemView.rootView
        }
    }

    override fun bind(holder: SizedHolder) {
        // If bindView has not yet stored a view, the bind does nothing.
        val view = holder.rootView ?: return
        val layoutParams = view.layoutParams
        // For example, width = 100 becomes 100.dpToPx() pixels, while null gives MATCH_PARENT; the
        // assignment at the end is needed so the view takes the edited params.
        layoutParams.width = if (width != null) width!!.dpToPx() else LayoutParams.MATCH_PARENT
        layoutParams.height = if (height != null) height!!.dpToPx() else LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams
    }

    /**
     * Unbinding leaves the last size in place.
     */
    override fun unbind(holder: SizedHolder) = Unit
}
