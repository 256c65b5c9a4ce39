/*
 * Epoxy model base for the restore-bundle row: it inflates the restore layout, creates its holder,
 * and wires the holder's button to clickListener on each bind.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle

import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import resources.LayoutIds

abstract class BaseStickerBundleModel : EpoxyModelWithHolder<RestoreBundleHolder>() {

    var clickListener: View.OnClickListener? = null

    override fun bind(holder: RestoreBundleHolder) {
        // Passing null here clears any handler left from an earlier bind.
        holder.button.setOnClickListener(clickListener)
    }

    override fun createNewHolder(): RestoreBundleHolder {
        return RestoreBundleHolder()
    }

    override fun getDefaultLayout(): Int {
        return LayoutIds.restoreBundleItem
    }
}
